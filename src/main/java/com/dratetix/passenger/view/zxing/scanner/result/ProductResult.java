/*
 * Copies the product ID and its normalized form out of a ZXing ProductParsedResult at
 * construction, keeping both as final strings on a serializable object with plain getters.
 */
package com.dratetix.passenger.view.zxing.scanner.result;

import com.google.zxing.client.result.ProductParsedResult;

public class ProductResult extends Result {

    private final String productID;
    private final String normalizedProductID;

    public ProductResult(ProductParsedResult result) {
        productID = result.getProductID();
        normalizedProductID = result.getNormalizedProductID();
    }

    public String getProductID() {
        return productID;
    }

    public String getNormalizedProductID() {
        return normalizedProductID;
    }

}
