/*
 * Single-method contract turning contents and an int length into formatted text.
 */
package com.dratetix.passenger.view.zxing.scanner.encode;

interface Formatter {
    CharSequence format(CharSequence contents, int length);
}
