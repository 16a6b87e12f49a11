/*
 * Callback that TwoButtonDialog runs when its cancel button is pressed.
 */
package com.dratetix.passenger.view.dialog;

public interface DialogCancelInterface {

    void CancelListener();
}
