/*
 * Takes the text and its language from a ZXing TextParsedResult at construction and keeps both in
 * final fields of a serializable holder.
 */
package com.dratetix.passenger.view.zxing.scanner.result;

import com.google.zxing.client.result.TextParsedResult;

public class TextResult extends Result {

    private final String text;
    private final String language;

    public TextResult(TextParsedResult result) {
        text = result.getText();
        language = result.getLanguage();
    }

    public String getText() {
        return text;
    }

    public String getLanguage() {
        return language;
    }

}
