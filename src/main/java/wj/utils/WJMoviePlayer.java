/*
 * Plays a video from the app's assets or from an absolute path, letterboxed inside a black layout,
 * and can draw a skip image on a second surface above it. play() stores the path, and a
 * MediaPlayer starts only once the video surface exists. Creating the surface starts any pending
 * path, and destroying it releases the player. The end of playback, a load or playback error, and
 * a tap on the skip image all reach doEventVideoCompleted, which notifies the callback once per
 * play call. setFrame or setFullScreen must run before the player is prepared, because onPrepared
 * scales the video against frameRect.
 */
package wj.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.io.IOException;
import java.io.InputStream;

public class WJMoviePlayer extends AbsoluteLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private SurfaceView surfaceView = null;
	/**
	 * Set by the video surface callbacks; _play needs a live surface to call setDisplay.
	 */
	private boolean surfaceCreated = false;
	private Rect frameRect;
	private MediaPlayer mediaPlayer = null;
	private Callback onCallback = null;
	/**
	 * A non-null value is the video to start whenever the video surface is created; it is cleared
	 * once completion is reported.
	 */
	private String assetVideoPath = null;
	/**
	 * Created on the thread that builds the view, so posted completion work runs on that thread's
	 * Looper.
	 */
	private Handler handler = null;
	private SurfaceView surfaceViewSkip = null;
	private boolean surfaceViewSkipCreated = false;
	private String assetSkipPath = null;
	private int skipButtonWidth = 0;
	private int skipButtonHeight = 0;

	public interface Callback {
		public void onPlayCompleted(WJMoviePlayer player);
	}

	public WJMoviePlayer(Context context) {
		super(context);

		setBackgroundColor(Color.BLACK);

		handler = new Handler();

		surfaceView = new SurfaceView(context);

		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				WJLog.LOGD("movieplayer surface destroyed.");
				surfaceCreated = false;
				releasePlayer(); // played again when the surface is created again
			}
			@Override
			public void surfaceCreated(SurfaceHolder arg0) {

				WJLog.LOGD("movieplayer surface created.");
				surfaceCreated = true;

				if (assetVideoPath != null) {
					_play(assetVideoPath);
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				WJLog.LOGD("movieplayer surface changed.");
			}
		});

		// As a media overlay, the video surface sits below the skip surface, which is set on top
		// later.
		surfaceView.setZOrderMediaOverlay(true);
		addView(surfaceView);

		surfaceViewSkip = new SurfaceView(getContext());
		surfaceViewSkip.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				WJLog.LOGD("movieplayer surface skip destroyed.");
				surfaceViewSkipCreated = false;
			}

			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				WJLog.LOGD("movieplayer surface skip created.");
				surfaceViewSkipCreated = true;
				resetSurfaceSkipSize();
				refreshSurfaceSkip();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});

		surfaceViewSkip.setZOrderOnTop(true);
		// The skip image stays hidden until the layout is tapped.
		surfaceViewSkip.setVisibility(View.INVISIBLE);
		addView(surfaceViewSkip);

		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap does nothing until a skip image has been set. Each tap flips its
				// visibility, and the image is drawn again when it is shown.
				if (surfaceViewSkip != null && assetSkipPath != null) {
					surfaceViewSkip
							.setVisibility(surfaceViewSkip.getVisibility() == View.VISIBLE ? View.INVISIBLE
									: View.VISIBLE);
					if (surfaceViewSkip.getVisibility() == View.VISIBLE) {
						refreshSurfaceSkip();
						surfaceViewSkip.setZOrderOnTop(true);
					}
				}
			}
		});
	}

	public void setFullScreen() {
		Point ws = WJUtils.getScreenSize();
		setFrame(new Rect(0, 0, ws.x, ws.y));
	}

	public void setFrame(Rect rect) {
		this.frameRect = rect;
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				rect.width(), rect.height(), rect.left, rect.top);
		this.setLayoutParams(layoutParams);
	}

	public void play(String assetVideoPath_param, Callback cb) {

		this.onCallback = cb;

		String assetVideoPath = assetVideoPath_param;
		// AssetManager paths are relative to the assets folder, so "assets/intro.mp4" becomes
		// "intro.mp4".
		if (assetVideoPath_param.startsWith("assets/")) {
			assetVideoPath = assetVideoPath_param.substring("assets/".length());
		}

		// Drops any player from an earlier call so that two players never share the surface.
		releasePlayer();

		this.assetVideoPath = assetVideoPath;

		if (surfaceCreated) {
			_play(assetVideoPath);
		} else {
			WJLog.LOGD("movieplayer wait surface created, " + assetVideoPath);
		}
	}

	private void _play(String _assetVideoPath) {

		WJLog.LOGD("movieplayer play: " + _assetVideoPath);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);

		mediaPlayer.setDisplay(surfaceView.getHolder());
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);

		try {
			// A path starting with "/" is parsed as a URI. Any other path is opened as an asset,
			// and openFd fails if the asset is stored compressed.
			if( _assetVideoPath.startsWith("/") ){
				mediaPlayer.setDataSource(getContext(), Uri.parse(_assetVideoPath));
			}else{
				try (AssetFileDescriptor fd = getContext().getAssets().openFd(_assetVideoPath)) {
					mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),fd.getLength());
				}
			}
			// Preparation runs in the background, and onPrepared starts playback.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			WJLog.LOGE("movieplayer play video error:" + e.getMessage());
			e.printStackTrace();
			// A failure to load is reported as completion, so the caller still gets its callback.
			onCompletion(mediaPlayer);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		WJLog.LOGD("movieplayer prepared, startplay.");

		int vWidth = mp.getVideoWidth();
		int vHeight = mp.getVideoHeight();
		// The larger ratio makes the video fit both sides of the frame while keeping its aspect.
		// For a 1280x720 frame and a 640x480 video, the ratios are 0.5 and 0.667. The video
		// becomes 960x720 at x=160, y=0.
		float wRatio = (float) vWidth/frameRect.width();
		float hRatio = (float) vHeight/frameRect.height();
		float ratio = Math.max(wRatio, hRatio);
		int newWidth = (int) Math.ceil((float) vWidth/ratio);
		int newHeight = (int) Math.ceil((float) vHeight/ratio);
		int newX = (frameRect.width()-newWidth)/2;
		int newY = (frameRect.height() - newHeight)/2;

		surfaceView.getHolder().setFixedSize(newWidth, newHeight);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams( newWidth, newHeight, newX, newY  );
		surfaceView.setLayoutParams(layoutParams);

		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_UNKNOWN, "
					+ what + "," + extra);
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_SERVER_DIED, "
					+ what + "," + extra);
			break;
		default:
			WJLog.LOGE("movieplayer video play error: Other, " + what + ","
					+ extra);
			break;
		}

		// Returning false lets MediaPlayer go on to call onCompletion, so errors also end as
		// completion.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		WJLog.LOGD("movieplayer video play completion.");
		// Completion is posted to the handler so the callback runs on the view's thread, not on
		// the thread that called onCompletion.
		handler.post(new Runnable() {
			public void run() {
				doEventVideoCompleted();
			}
		});
	}

	private void doEventVideoCompleted() {
		Callback callback = onCallback;
		onCallback = null; // completion is reported once: at the end or on skip
		assetVideoPath = null; // and the video is not played again when the surface comes back
		if (callback != null) {
			callback.onPlayCompleted(this);
		}
	}

	public void releasePlayer() {
		if (mediaPlayer != null) {
			// The player is reset before it is released, and the field is nulled so repeated calls
			// do nothing.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * The frame uses the layout's coordinates. Its size also sets the skip surface buffer, so the
	 * image is drawn at exactly the button size.
	 */
	public void showSkipButtonOnClick(String assetSkipPath_param, Rect frame) {

		String assetSkipPath = assetSkipPath_param;
		if (assetSkipPath_param.startsWith("assets/")) {
			assetSkipPath = assetSkipPath_param.substring("assets/".length());
		}
		this.assetSkipPath = assetSkipPath;

		skipButtonWidth = frame.width();
		skipButtonHeight = frame.height();

		surfaceViewSkip.setLayoutParams(new AbsoluteLayout.LayoutParams(frame
				.width(), frame.height(), frame.left, frame.top));

		// These calls only act if the skip surface already exists. Otherwise the surfaceCreated
		// callback applies them later.
		resetSurfaceSkipSize();
		refreshSurfaceSkip();

		// A tap on the skip image ends playback through the same completion path as the end of the
		// video.
		surfaceViewSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WJLog.LOGD("video player skipbutton clicked.");
				doEventVideoCompleted();
			}
		});

	}

	private void resetSurfaceSkipSize() {
		// Both the surface callback and the setter call this, so the buffer size is applied by
		// whichever happens last.
		if (this.surfaceViewSkipCreated && assetSkipPath != null) {
			surfaceViewSkip.getHolder().setFixedSize(skipButtonWidth,
					skipButtonHeight);
		}
	}

	private void refreshSurfaceSkip() {
		if (this.surfaceViewSkipCreated && assetSkipPath != null) {
			WJLog.LOGD("movieplayer refresh skipbutton surface.");
			AssetManager assets = getContext().getAssets();
			Bitmap bitmap;
			try (InputStream ims = assets.open(assetSkipPath)) {
				bitmap = BitmapFactory.decodeStream(ims);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			surfaceViewSkip.setBackgroundColor(Color.TRANSPARENT);
			SurfaceHolder holder = surfaceViewSkip.getHolder();
			// A transparent surface format lets the video show through the clear pixels of the
			// image.
			holder.setFormat(PixelFormat.TRANSPARENT);
			Canvas c = holder.lockCanvas();
			// The whole bitmap is scaled into the button rectangle, whatever its own size.
			c.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()), new Rect(0, 0, skipButtonWidth,
					skipButtonHeight), null);
			holder.unlockCanvasAndPost(c);
			// The bitmap is recycled after it has been posted to the surface.
			bitmap.recycle();
		}
	}

}
