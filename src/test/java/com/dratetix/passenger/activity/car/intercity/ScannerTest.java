/*
 * Exercises the scanner screen that the intercity screen's right title button opens. The tests
 * reach the ScannerView's private camera by reflection, then feed it NV21 preview frames that
 * ZXing's QRCodeWriter draws, through Robolectric's shadow camera. One test checks the torch
 * button on a camera without a torch mode and then with one. It also checks that a blank frame
 * starts nothing and that an unrelated code only toasts. Finally it checks that a class's code
 * from the server opens InterCityAdvanceAct for that class and finishes the scanner. The other
 * test denies the camera permission request and expects the scanner to finish.
 */
package com.dratetix.passenger.activity.car.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.ScannerPageAct;
import com.dratetix.passenger.view.zxing.scanner.ScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import standin.Intercity.DriverClass;

/** The driver's QR code, seen by the camera, books a seat in that driver's class; the torch. */
public class ScannerTest extends IntercityTestBase {

    /** The camera the scanner opened. */
    private static Camera camera(Activity scanner) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on ScannerView itself, so the camera has to
        // be a field of that class; if it is absent, NoSuchFieldException fails the test.
        Field field = ScannerView.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scanner.findViewById(R.id.sv));
    }

    /** A preview frame (NV21, the camera's preview size) showing the text as a QR code, or nothing. */
    private static byte[] frame(Camera camera, String text) throws WriterException {
        // The frame has to match the preview size the scanner decodes at. NV21 holds w·h luma
        // bytes followed by w·h/2 chroma bytes, so a 640×480 preview needs 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Every byte, chroma included, starts at a light 200, so the blank frame and the code's
        // background both read as light.
        Arrays.fill(nv21, (byte) 200);
        if (text != null) {
            // The code is drawn at 300×300 pixels, quiet zone included, so the preview must be at
            // least 300 pixels in each direction or the offsets below go negative.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // This centres the code; with a 640×480 preview, left = 170 and top = 90.
            int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Only the luma plane is written, at row·w + column, and dark modules are
                        // set to 20.
                        nv21[(top + y) * w + left + x] = 20;
                    }
                }
            }
        }
        return nv21;
    }

    /**
     * The intercity screen's right title button starts the scanner, and next() takes the started
     * activity.
     */
    private static Activity openScanner(InterCityActivity home) {
        tap(home, R.id.common_tv_right);
        Activity scanner = next(home);
        assertEquals(ScannerPageAct.class, scanner.getClass());
        return scanner;
    }

    @Test
    public void aDriversCodeOpensTheBookingOfItsClass() throws Exception {
        // Granting the camera before the scanner opens lets it open the camera straight away; the
        // denial test below leaves it ungranted, so a request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        InterCityActivity home = openIntercity("13900001160");
        Activity scanner = openScanner(home);
        Camera camera = camera(scanner);

        // this camera has no torch; a camera with one switches it on and off
        tap(scanner, R.id.tv_light);
        // Without a torch among the supported flash modes, the tap toasts a failure and the label
        // keeps offering to switch it on.
        assertEquals("闪光灯打开失败", lastToast());
        assertEquals("打开闪光灯", text(scanner, R.id.tv_light));
        // Once "torch" is listed as supported, each tap toggles both the label and the flash mode,
        // between torch and off.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        tap(scanner, R.id.tv_light);
        assertEquals("关闭闪光灯", text(scanner, R.id.tv_light));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        tap(scanner, R.id.tv_light);
        assertEquals("打开闪光灯", text(scanner, R.id.tv_light));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // frames without a code, then some other code
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        // The pause gives the decoder time to run. started() also takes the pending intent, so a
        // later check starts clean.
        pause(300);
        assertNull(started(scanner));
        shadowOf(camera).invokePreviewCallback(frame(camera, "https://example.com/coupon/42"));
        assertTrue(waitFor(() -> "无效的二维码".equals(lastToast()), 3000));
        assertFalse(scanner.isFinishing());
        // A fresh scanner is opened for the driver's code, so its camera is read again below.
        scanner.finish();

        // the driver's code, scanned anew
        DriverClass cls = classAfter(System.currentTimeMillis());
        scanner = openScanner(home);
        camera = camera(scanner);
        // classQrCode gives the text that the server issues for this class's code.
        shadowOf(camera).invokePreviewCallback(frame(camera, server.console.classQrCode(cls.id)));
        Activity booking = awaitNext(scanner);
        assertEquals(InterCityAdvanceAct.class, booking.getClass());
        assertTrue(scanner.isFinishing());
        assertEquals(cls.id, booking.getIntent().getStringExtra("Model"));
        // The booking screen shows the class's departure formatted as MM-dd HH:mm in the default
        // time zone.
        assertTrue(shows(booking, R.id.tv_startTimeStr, new SimpleDateFormat("MM-dd HH:mm").format(new Date(cls.departure))));
    }

    @Test
    public void refusingTheCameraClosesTheScanner() {
        InterCityActivity home = openIntercity("13900001161");
        Activity scanner = openScanner(home);
        // Android asks; the user refuses
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        // Only the camera permission is asked for.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // Answering the same request code with a denial makes the scanner finish.
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
    }
}
