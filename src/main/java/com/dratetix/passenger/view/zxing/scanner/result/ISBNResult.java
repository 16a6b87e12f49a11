/*
 * Serializable holder that copies the ISBN string out of a ZXing ISBNParsedResult when
 * constructed.
 */
package com.dratetix.passenger.view.zxing.scanner.result;

import com.google.zxing.client.result.ISBNParsedResult;

public class ISBNResult extends Result {

    private final String isbn;

    public ISBNResult(ISBNParsedResult result) {
        isbn = result.getISBN();
    }

    public String getISBN() {
        return isbn;
    }

}
