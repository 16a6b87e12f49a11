/*
 * Callback run when the user cancels a cancelable loading dialog.
 */
package com.dratetix.passenger.http.progress;

/**
 * 弹出框
 *
 */
public interface ProgressCancelListener {

    public void onCancelProgress();
}
