/*
 * Callback that TwoButtonDialog runs when its OK button is pressed.
 */
package com.dratetix.passenger.view.dialog;

public interface DialogInterface {

    void OkListener();
}
