/*
 * Shows a full-screen dialog that previews a device camera or shows a given background image, lays
 * an optional picture over it, and on the done button saves the content area as a JPEG and passes
 * its path to WJUtils.ardialogCallback. The static show and close methods keep at most one
 * instance in a static field, and dismiss also clears that field. onCreate builds the layout, then
 * loadCamera or loadBackgroundImage decides whether the take button or the done button is visible.
 * Taking a picture swaps the live preview for a scaled, rotated still in bgImagePanel, and then
 * done appears. releaseCamera is the one place that stops and frees the camera.
 */
package wj.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WJARCameraDialog extends Dialog{
	private Camera camera;
	private WJCameraPreview cameraPreview;
	private Uri backgroundImageUri;
	private int screenWidth, screenHeight;
	private WJImageViewPanel bgImagePanel, popImagePanel;
	private String popImageFileName;
	/**
	 * These defaults apply when params has fewer than five fields: only the overlay picture can be
	 * touched, and neither panel is cropped to fill.
	 */
	private boolean popImageTouchAble = true, popImageFullscreen = false, bgImageTouchAble = false, bgImageFullscreen = false, haveFrame = false;
	/**
	 * Index passed to Camera.open and Camera.getCameraInfo; the switch button toggles it between 0
	 * and 1.
	 */
	private int openedCameraNo = 0;

	/**
	 * Holds the single live instance; show replaces it and dismiss clears it.
	 */
	private static WJARCameraDialog dialog = null;

	public static boolean show(Context context, Uri backgroundImageUri, String params) {
		// Any previous instance is dismissed first, even when the params check below fails and
		// nothing new is shown.
		close();

		if(params == null || params.length() == 0) {
			WJLog.LOGD("show arcamera: params is null.");
			return false;
		}

		dialog = new WJARCameraDialog(context, backgroundImageUri, params);
		dialog.show();
		return true;
	}

	public static void close() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public WJARCameraDialog(Context context, Uri imageUri, String params) {
		super(context, R.style.wj_dialog_style);

		this.backgroundImageUri = imageUri;
		// params is split on the pipe character into overlay file path, overlay touchable, overlay
		// fullscreen, background touchable, background fullscreen and an optional sixth frame
		// flag, and each flag is true only for "1". For example, "a.png|0|1|1|0" gives a fixed
		// overlay cropped to fill and a touchable, uncropped background.
		String[] contents = params.split("\\|");
		if(contents.length >= 5) {
			popImageFileName = contents[0];
			popImageTouchAble = "1".equals(contents[1]);
			// Fullscreen is honoured only for a panel that cannot be touched, so a "1" here is
			// ignored when the overlay is touchable; the background flag below follows the same
			// rule.
			popImageFullscreen = !popImageTouchAble && "1".equals(contents[2]);
			bgImageTouchAble = "1".equals(contents[3]);
			bgImageFullscreen = !bgImageTouchAble && "1".equals(contents[4]);
			if(contents.length >= 6) {
				haveFrame = "1".equals(contents[5]);
			}
		}
		else {
			// With fewer than five fields, everything after the first is ignored and the flag
			// defaults stay.
			popImageFileName = contents[0];
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		setContentView(R.layout.wjcamera_layout);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window is sized to the full screen, and the same size is kept for scaling stills and
		// the preview.
		Point size = WJUtils.getScreenSize();
		lp.width = size.x;
		lp.height = size.y;
		window.setAttributes(lp);
		screenWidth = size.x;
		screenHeight = size.y;
		
		setCanceledOnTouchOutside(false);
		
		ImageButton imageBack = (ImageButton)findViewById(R.id.btnCameraBack);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ImageButton imageTake = (ImageButton)findViewById(R.id.btnCameraTake);
		imageTake.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling the button prevents a second takePicture call before this one's
				// callback runs.
				ImageButton imageTake = (ImageButton)findViewById(R.id.btnCameraTake);
				imageTake.setEnabled(false);
			
				camera.takePicture(null, null, new Camera.PictureCallback() {
					
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						findViewById(R.id.btnCameraTake).setVisibility(View.INVISIBLE);
						
						Bitmap bitmapSrc = BitmapFactory.decodeByteArray(data, 0, data.length);

						boolean wjLandscape = WJUtils.isLandscape();
						
						// In portrait, width and height are swapped before comparing with the
						// screen, which matches the 90 degree rotation applied below.
						float srcWidth, srcHeight;
						if(!wjLandscape) {
							srcWidth = bitmapSrc.getHeight();
							srcHeight = bitmapSrc.getWidth();
						} else {
							srcWidth = bitmapSrc.getWidth();
							srcHeight = bitmapSrc.getHeight();
						}
						float ratio_x = (float)screenWidth / srcWidth;
						float ratio_y = (float)screenHeight / srcHeight;
						// The larger ratio makes the still cover the whole screen, cropping one
						// side. Example: a portrait 1080x1920 screen and a 1600x1200 picture give
						// srcWidth 1200 and srcHeight 1600, ratios 0.9 and 1.2, so the scale is
						// 1.2 and the rotated still is 1440x1920.
						float targetZoomRatio = Math.max(ratio_x, ratio_y);
						
						Matrix matrix = new Matrix();
						Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
    					Camera.getCameraInfo(openedCameraNo, info);
    					
    					boolean wjFire89 = WJUtils.isFire89();
    					int k = 1;
    					// k flips the sign of the landscape front-camera rotation when isFire89 is
    					// true; -180 and 180 give the same turn.
    					if(wjFire89) k = -1;
    					
						// Front camera pictures are mirrored horizontally.
						if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							matrix.setScale(-targetZoomRatio, targetZoomRatio);
							if(!wjLandscape) {
	    						// In portrait, the front-camera still is turned -90 instead of 90
	    						// when isFireKFJWI is true, matching the 270 display orientation
	    						// that loadCamera sets for those devices.
	    						if(WJUtils.isFireKFJWI()) {
	    						    matrix.postRotate(-90);
	    						} else {
	    						    matrix.postRotate(90);
	    						}
	    					}
	    					else {
	    					    if(wjFire89) matrix.postRotate(k * 180);
	    					}
						}
						else {
							matrix.setScale(targetZoomRatio, targetZoomRatio);
							if(!wjLandscape) {
	    						matrix.postRotate(90);
	    					}
						}
		
						// createBitmap applies scale and rotation in one filtered pass and can
						// return the source itself, so the source is recycled only when a new
						// bitmap came back.
						final Bitmap bitmapScreen = Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), matrix, true);
						
						if(bitmapSrc != bitmapScreen) {
							bitmapSrc.recycle();
						}
						
						bgImagePanel.setImageBitmap(bitmapScreen);
						bgImagePanel.setVisibility(View.VISIBLE);
						
						// The camera is freed once the still is shown; the stopped preview view is
						// removed from its panel only when the background is touchable.
						releaseCamera(bgImageTouchAble);
						
						findViewById(R.id.btnCameraDone).setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		ImageButton imageDone = (ImageButton)findViewById(R.id.btnCameraDone);
		imageDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton imageDone = (ImageButton)findViewById(R.id.btnCameraDone);
				imageDone.setEnabled(false);
				
				// The toolbar and gesture hint are hidden before the drawing cache is built, so
				// they are left out of the saved picture.
				findViewById(R.id.toolbarCameraBottom).setVisibility(View.INVISIBLE);
				findViewById(R.id.imageViewCameraGesture).setVisibility(View.INVISIBLE);
				RelativeLayout contentLayer = (RelativeLayout)findViewById(R.id.cameraContent);
				contentLayer.setDrawingCacheEnabled(true);
				contentLayer.buildDrawingCache();
				Bitmap bitmap = contentLayer.getDrawingCache();
				
				String path = WJUtils.getWriteablePath();
				// The file name is fixed, so each capture overwrites the previous one.
				path += "screenshot2cpp.jpg";
				
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(path);
					if (fos != null) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.flush();
						fos.close();
						fos = null;
					}
					bitmap.recycle();
				} catch (Exception e) {
					WJLog.LOGD("save screenshot error:" + e.getMessage());
					// A null path tells the callback that saving failed.
					path = null;
				} finally {
					if(fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				contentLayer.destroyDrawingCache();
	    		contentLayer.setDrawingCacheEnabled(false);
				
				// Dismissing before the callback releases the camera and clears the static
				// instance first.
				dismiss();
				
				WJUtils.ardialogCallback(path);
			}
		});
		
		ImageButton imageSwitch = (ImageButton)findViewById(R.id.btnCameraSwitch);
		imageSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any value other than 0 switches back to 0; loadCamera falls back to 0 when
				// camera 1 does not exist.
				if(openedCameraNo == 0) {
					loadCamera(1);
				}
				else {
					loadCamera(0);
				}
			}
		});
		
		RelativeLayout contentLayer = (RelativeLayout)findViewById(R.id.cameraContent);

		bgImagePanel = new WJImageViewPanel(this.getContext());
		bgImagePanel.setVisibility(View.INVISIBLE);
		// Inserted below the last two children of the content layer so those stay drawn above it;
		// the overlay is inserted later at the same kind of index, so it lies above this panel.
		contentLayer.addView(bgImagePanel, contentLayer.getChildCount() - 2);
		
		if(this.backgroundImageUri != null) {
			loadBackgroundImage();
		}
		else {
			loadCamera(0);
		}

		if(this.popImageFileName != null) {
			popImagePanel = new WJImageViewPanel(this.getContext());
			// popImageFileName is decoded directly as a file system path.
			Bitmap bitmap = BitmapFactory.decodeFile(popImageFileName);
			popImagePanel.setImageBitmap(bitmap);
			contentLayer.addView(popImagePanel, contentLayer.getChildCount() - 2);
		}
		
    	ImageView imageGesture = (ImageView)findViewById(R.id.imageViewCameraGesture);
    	// Keeps the gesture hint above both panels added above.
    	imageGesture.bringToFront();
		
    	// Only enabled panels respond to touch.
    	bgImagePanel.setEnabled(bgImageTouchAble);
    	popImagePanel.setEnabled(popImageTouchAble);
    	if(bgImageFullscreen) {
    		bgImagePanel.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	}
    	if(popImageFullscreen) {
    		popImagePanel.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	}

		if(haveFrame) {
			final ImageButton mFrameButton = (ImageButton)findViewById(R.id.btnCameraFrame);
			mFrameButton.setVisibility(View.VISIBLE);
			mFrameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HorizontalScrollView mScrollView = (HorizontalScrollView)findViewById(R.id.camera_frame_scrollview);
					int dp = 0;
					// Toggles the frame strip between visible at 100 dp high and hidden at 0 dp,
					// so it takes no space while hidden.
					if(mScrollView.getVisibility() == View.INVISIBLE) {
						mScrollView.setVisibility(View.VISIBLE);
						dp = 100;
					}
					else {
						mScrollView.setVisibility(View.INVISIBLE);
						dp = 0;
					}
					mScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WJUtils.dip2px(getContext(), dp)));
				}
			});

			LinearLayout mFrameLayout = (LinearLayout) findViewById(R.id.camera_frame_layout);
			AssetManager mAssetManager = getContext().getAssets();
			String[] mIcons = {};
			try {
				// A listing error leaves the array empty, and no frame thumbnails are added.
				mIcons = mAssetManager.list("frame/icons");
			} catch (IOException e) {}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WJUtils.dip2px(getContext(), 110), ViewGroup.LayoutParams.WRAP_CONTENT);
			for (String mIcon : mIcons) {
				ImageView mImageView = new ImageView(getContext());
				// Each thumbnail in frame/icons is paired by file name with a full frame in
				// frame/frames, which the tag carries to the click handler; an icon that fails to
				// open is skipped.
				try (InputStream mIconStream = mAssetManager.open("frame/icons/" + mIcon)) {
					mImageView.setImageBitmap(BitmapFactory.decodeStream(mIconStream));
				} catch (IOException e) {
					continue;
				}
				mImageView.setTag("frame/frames/" + mIcon);
				mImageView.setLayoutParams(params);
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View mView) {
						String name = (String) mView.getTag();
						AssetManager mAssetManager = getContext().getAssets();
						ImageView mImageView = (ImageView) findViewById(R.id.camera_frame_image);
						mImageView.setVisibility(View.VISIBLE);
						// The chosen frame replaces any earlier one in the single frame view; if
						// it fails to load, the view stays visible with its previous image.
						try (InputStream mFrameStream = mAssetManager.open(name)) {
							mImageView.setImageDrawable(Drawable.createFromStream(mFrameStream, name));
						} catch (IOException e) {
						}
					}
				});
				mFrameLayout.addView(mImageView);
			}
		}
	}
	
	/**
	 * Hides the switch button and frees the camera if one is open; removeFromPanel decides whether
	 * the preview view is also detached and dropped. With no camera open, it only hides the button
	 * or removes a leftover preview.
	 */
	private void releaseCamera(boolean removeFromPanel) {
		ImageButton imageSwitch = (ImageButton)findViewById(R.id.btnCameraSwitch);
		imageSwitch.setVisibility(View.INVISIBLE);
		if(camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			if(cameraPreview != null) {
				cameraPreview.stopPreview();
			}
		}
		if(cameraPreview != null && removeFromPanel) {
        	RelativeLayout previewPanel = (RelativeLayout)findViewById(R.id.cameraPreviewPanel);
        	previewPanel.removeView(cameraPreview);
        	cameraPreview = null;
		}
	}
	
	private void loadCamera(int cameraNo) {
		ImageButton imageTake = (ImageButton)findViewById(R.id.btnCameraTake);
    	ImageButton imageDone = (ImageButton)findViewById(R.id.btnCameraDone);
    	
    	// Any open camera and its preview are released first, so switching never holds two
    	// cameras.
    	releaseCamera(true);
    	
    	int numbersOfCamera = Camera.getNumberOfCameras();
    	// With no cameras, the dialog falls back to the background image with the done button
    	// showing.
    	if(numbersOfCamera == 0) {
    		imageTake.setVisibility(View.INVISIBLE);
    		imageDone.setVisibility(View.VISIBLE);
        	loadBackgroundImage(null);
    		return;
    	}
    	
    	if(cameraNo >= numbersOfCamera) {
    		cameraNo = 0;
    	}
    	openedCameraNo = cameraNo;
        	
    	String deviceModel = WJUtils.getDeviceModel();
        // For these model strings the dialog goes straight to the background image without opening
        // a camera.
        if("Kindle Fire".equals(deviceModel) || "KFOT".equals(deviceModel)) {
	    	imageTake.setVisibility(View.INVISIBLE);
	    	imageDone.setVisibility(View.VISIBLE);
        	loadBackgroundImage(null);
			return;
        }
		
        try {
			this.camera = Camera.open(cameraNo);
			Camera.Parameters params = this.camera.getParameters();
			Camera.Size pictureSize = params.getPictureSize();

			int imageWidth, imageHeight;
			
			boolean wjLandscape = WJUtils.isLandscape();
			// In portrait, the display is turned 90 degrees (270 when isFireKFJWI is true), and
			// the picture size is swapped so width and height follow the screen.
			if(!wjLandscape) {
				if(WJUtils.isFireKFJWI()) {
				    this.camera.setDisplayOrientation(270);
				} else {
				    this.camera.setDisplayOrientation(90);
				}
				imageWidth = pictureSize.height;
				imageHeight = pictureSize.width;
			} else {
			  if(WJUtils.isFire89()) {
			      this.camera.setDisplayOrientation(180);
			  }
			  imageWidth = pictureSize.width;
			  imageHeight = pictureSize.height;
			}
			double ratio_w = (double)screenWidth / imageWidth;
			double ratio_h = (double)screenHeight / imageHeight;
			int realWidth, realHeight;
			// The preview is scaled by the larger ratio to cover the screen, and the margins
			// centre it; negative margins let it spill past the edges. Example: portrait 1080x1920
			// with a 1600x1200 picture gives ratios 0.9 and 1.2, so the preview is 1440x1920 with
			// horizontal margins of -180.
			if(ratio_w > ratio_h) {
				realWidth = screenWidth;
				realHeight = (int)(imageHeight * ratio_w);
			}
			else {
				realWidth = (int)(imageWidth * ratio_h);
				realHeight = screenHeight;
			}
			this.cameraPreview = new WJCameraPreview(this.getContext(), this.camera);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins((screenWidth - realWidth) / 2, (screenHeight - realHeight)/2, (screenWidth - realWidth)/2, (screenHeight - realHeight)/2);
			this.cameraPreview.setLayoutParams(layoutParams);
			
        	RelativeLayout previewPanel = (RelativeLayout)findViewById(R.id.cameraPreviewPanel);
        	previewPanel.addView(this.cameraPreview);
        	
        	imageTake.setVisibility(View.VISIBLE);
        	imageDone.setVisibility(View.INVISIBLE);
        	// The switch button appears only when there is more than one camera.
        	if(numbersOfCamera > 1) {
        		findViewById(R.id.btnCameraSwitch).setVisibility(View.VISIBLE);
        	}
		}
        catch(Exception ex) {
        	WJLog.LOGD("open camera:" + ex.getMessage());
        	// Any failure while opening or setting up the camera releases it, and the dialog falls
        	// back to the background image.
        	releaseCamera(true);
    		imageTake.setVisibility(View.INVISIBLE);
    		imageDone.setVisibility(View.VISIBLE);
        	loadBackgroundImage(null);
        }
	}
	
	private void loadBackgroundImage() {
		loadBackgroundImage(null);
	}
	/**
	 * A non-null path wins over backgroundImageUri; with neither, the panel stays hidden and only
	 * the done button shows.
	 */
	private void loadBackgroundImage(String path) {
    	ImageButton imageTake = (ImageButton)findViewById(R.id.btnCameraTake);
    	ImageButton imageDone = (ImageButton)findViewById(R.id.btnCameraDone);
    	
    	imageTake.setVisibility(View.INVISIBLE);
    	imageDone.setVisibility(View.VISIBLE);
    	if(path != null) {
    		Drawable imageDrawable = Drawable.createFromPath(path);
            bgImagePanel.setImageDrawable(imageDrawable);
            bgImagePanel.setVisibility(View.VISIBLE);
    	}
    	else if(this.backgroundImageUri != null) {
            bgImagePanel.setImageURI(this.backgroundImageUri);
            bgImagePanel.setVisibility(View.VISIBLE);
    	}
    }
	
	@Override
	public void dismiss() {
		// Passing false frees the camera but leaves the preview view in the layout, which is
		// discarded with the dialog.
		releaseCamera(false);
		
		bgImagePanel = null;
		if(popImagePanel != null) {
			popImagePanel = null;
		}

		super.dismiss();

		// Cleared after super.dismiss, so close and a later show see no live instance.
		dialog = null;
	}
}
