/*
 * Runs the given camera's preview on this view's surface, starting it when the surface is created
 * and stopping it when the surface is destroyed or stopPreview is called.
 */
package wj.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class WJCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;

	public WJCameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// If attaching the surface fails, the error is only logged and startPreview is
			// skipped.
			WJLog.LOGE("camera preview:" + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}

	// the dialog has released the camera: the surface no longer drives it
	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
			// Dropping the reference makes later surface callbacks and repeat stops do nothing to
			// the camera.
			camera = null;
		}
	}
}
