/*
 * Tests the AR camera dialog that HelloCpp.showCameraJNI opens over a game picture. It covers the
 * case with no camera, closing with back, taking a photo, a camera that fails while starting, and
 * moving and scaling the picture by touch. The Game shadow keeps the path sent to the game in the
 * static cameraResult. @Before resets it, writes a 30×20 PNG into the cache folder, and clears
 * Robolectric's camera list, so a camera exists only where a test adds one.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.hellocpp.HelloCpp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ARCameraTest.Game.class)
public class ARCameraTest {
    /** The game's C++ side: the picture path that reaches it. */
    @Implements(HelloCpp.class)
    public static class Game extends ShadowActivity {
        /**
         * Null until the dialog reports a picture; it stays null when the dialog closes without an
         * answer.
         */
        static String cameraResult;

        @Implementation
        protected static void sendCameraResultImagePath(String imagePath) {
            cameraResult = imagePath;
        }
    }

    private File picture;

    @Before
    public void start() throws Exception {
        HelloCpp activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
        picture = new File(activity.getCacheDir(), "princess.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Width 30 is what later identifies this picture among the dialog's views.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Game.cameraResult = null;
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Opens the dialog for the test picture, runs posted work, and takes the newest dialog as the
     * camera dialog.
     */
    private WJARCameraDialog open() {
        HelloCpp.showCameraJNI(picture.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        return (WJARCameraDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutCameraDoneSendsThePictureToTheGame() {
        WJARCameraDialog dialog = open();
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.cameraContent);
        // the game's picture sits over the camera area, under the last two children
        View pop = content.getChildAt(content.getChildCount() - 3);
        assertEquals(30, ((BitmapDrawable) ((WJImageViewPanel) pop).getDrawable()).getBitmap().getWidth());
        // With no camera, Take is hidden and Done is shown at once.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnCameraTake).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnCameraDone).getVisibility());

        dialog.findViewById(R.id.btnCameraDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Done closes the dialog and passes screenshot2cpp.jpg under the writeable path to the
        // game; that file is non-empty.
        assertEquals(WJUtils.getWriteablePath() + "screenshot2cpp.jpg", Game.cameraResult);
        assertTrue(new File(Game.cameraResult).length() > 0);
    }

    @Test
    public void backClosesWithoutAnswer() {
        WJARCameraDialog dialog = open();
        dialog.findViewById(R.id.btnCameraBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Back closes the dialog, and the game is never called.
        assertNull(Game.cameraResult);
    }

    @Test
    public void cameraTakesThePhotoThenDone() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera at id 0: now Take shows, Done hides, and the preview panel's
        // first child is a WJCameraPreview.
        ShadowCamera.addCameraInfo(0, back);
        WJARCameraDialog dialog = open();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnCameraTake).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnCameraDone).getVisibility());
        ViewGroup preview = (ViewGroup) dialog.findViewById(R.id.cameraPreviewPanel);
        assertTrue(preview.getChildAt(0) instanceof WJCameraPreview);

        dialog.findViewById(R.id.btnCameraTake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.cameraContent);
        // After the photo is taken, child 1 of the content shows it and the two buttons swap.
        WJImageViewPanel photo = (WJImageViewPanel) content.getChildAt(1);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnCameraTake).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnCameraDone).getVisibility());
        dialog.findViewById(R.id.btnCameraDone).performClick();
        // There is no looper turn before this check, so the path must be sent during the click
        // itself.
        assertEquals(WJUtils.getWriteablePath() + "screenshot2cpp.jpg", Game.cameraResult);
    }

    /** A camera that opens, but whose service then fails to turn its preview, as a device's can. */
    @Implements(Camera.class)
    public static class FailingCamera extends ShadowCamera {
        /**
         * Counts only releases of a camera not yet released, so the finalizer's extra release is
         * not counted.
         */
        static int released;

        @Implementation
        protected void setDisplayOrientation(int degrees) {
            // Opening succeeds, but the first orientation change throws.
            throw new RuntimeException("set display orientation failed");
        }

        @Implementation
        protected void release() {
            if (!isReleased()) { // a camera's finalizer releases it once more
                released++;
            }
            super.release();
        }
    }

    @Test
    @Config(shadows = FailingCamera.class)
    public void cameraThatFailsIsReleasedAndTheDialogStillCloses() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        WJARCameraDialog dialog = open();
        // The failed camera is released exactly once, and the dialog falls back to showing Done.
        assertEquals(1, FailingCamera.released);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnCameraDone).getVisibility());
        dialog.findViewById(R.id.btnCameraBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Builds a MotionEvent from x,y pairs, one pointer per pair with ids 0, 1, …; e.g. (25, 40,
     * 125, 40) gives two pointers 100 pixels apart.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0; x and y
        // precision are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void gamePictureMovesAndScalesUnderFingersWhileThePhotoStaysPut() {
        WJARCameraDialog dialog = open();
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.cameraContent);
        WJImageViewPanel photo = (WJImageViewPanel) content.getChildAt(1);
        WJImageViewPanel pop = (WJImageViewPanel) content.getChildAt(2);

        pop.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // Dragging one finger from (10, 10) to (25, 40) moves the picture by (15, 30).
        pop.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 25, 40));
        assertEquals(15f, pop.getTranslationX(), 0.01f);
        assertEquals(30f, pop.getTranslationY(), 0.01f);
        // A second finger goes down at index 1, 100 pixels away. Moving it to 225 doubles the gap
        // to 200, so the scale becomes 2.
        pop.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 25, 40, 125, 40));
        pop.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 25, 40, 225, 40));
        assertEquals(2f, pop.getScaleX(), 0.01f);
        assertEquals(2f, pop.getScaleY(), 0.01f);

        // The photo doesn't take the touch, so its translation stays 0.
        assertFalse(photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50));
        assertEquals(0f, photo.getTranslationX(), 0.01f);
        dialog.dismiss();
    }
}
