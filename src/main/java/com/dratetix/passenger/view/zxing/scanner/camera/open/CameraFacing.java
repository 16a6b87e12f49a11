package com.dratetix.passenger.view.zxing.scanner.camera.open;

/**
 * Represents the physical camera facing.
 *
 */
public enum CameraFacing {

    /**
     * The back-facing camera.
     */
    BACK,

    /**
     * The front-facing camera.
     */
    FRONT
}
