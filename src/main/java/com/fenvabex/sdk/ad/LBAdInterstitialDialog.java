/*
 * Shows a full-screen interstitial ad dialog holding one bitmap, with the current instance kept in
 * a static field. The static show closes any dialog already showing, creates and shows a new one,
 * then reports onInterstitialShow. onCreate sizes the window to the screen, scales the image to
 * 80% of the shorter screen side while keeping the bitmap's aspect ratio, and wires the image and
 * close button. Every dismissal goes through the overridden dismiss, which reports
 * onInterstitialClose and clears the static reference.
 */
package com.fenvabex.sdk.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenvabex.lbadsdk.R;

public class LBAdInterstitialDialog extends Dialog
{
	/**
	 * Milliseconds to wait before the image starts accepting clicks.
	 */
	private static final long DELAY_CLICK_TIME = 1000;
	
	//插页广告回调
	public static interface Callback {
		void onInterstitialShow(int id);
		void onInterstitialClick(int id);
		void onInterstitialClose(int id);
	}
	
	//同时只能显示一个广告
	private static LBAdInterstitialDialog dialog = null;
	public static void show(Activity activity, Bitmap bitmap, int id, Callback callback)
	{
		// Closing first keeps a single dialog on screen, so the old dialog's close callback fires
		// before the new one's show callback.
		close();
		
		dialog = new LBAdInterstitialDialog(activity, bitmap, id, callback);
		dialog.show();
		
		callback.onInterstitialShow(id);
	}
	
	//关闭当前正在显示的广告
	public static void close()
	{
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	
	private Activity activity = null;
	private Bitmap bitmap = null;
	private int campaignId = 0;
	private Callback callback = null;
	
	public LBAdInterstitialDialog(Activity activity, Bitmap bitmap, int id, Callback callback)
	{
		super(activity, R.style.lbad_dialog_style);
		this.activity = activity;
		this.bitmap = bitmap;
		this.campaignId = id;
		this.callback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lbad_interstitial_layout);
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		Point size = Utils.getScreenSize(activity);
		params.width = size.x;
		params.height = size.y;
		window.setAttributes(params);
		
		ImageView imageView = (ImageView)findViewById(R.id.lbad_image);
		imageView.setImageBitmap(bitmap);
		
		int imageWidth, imageHeight;
		// Portrait example: a 1080x1920 screen and a 600x900 bitmap give width 864 and height
		// 864*900/600 = 1296. Landscape fixes the height instead and derives the width from it.
		if (size.x < size.y) {
			imageWidth = (int) (size.x * 0.8f);
			imageHeight = (int) (imageWidth * ((float)bitmap.getHeight() / bitmap.getWidth()));
		}
		else {
			imageHeight = (int) (size.y * 0.8f);
			imageWidth = (int) (imageHeight * ((float)bitmap.getWidth() / bitmap.getHeight()));
		}
		
		ViewGroup.LayoutParams imageLayout = imageView.getLayoutParams();
		imageLayout.width = imageWidth;
		imageLayout.height = imageHeight;
		imageView.setLayoutParams(imageLayout);
		
		// The image has no click listener until this runs, so an ad click can only be reported
		// after DELAY_CLICK_TIME.
		imageView.postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				ImageView imageView = (ImageView)findViewById(R.id.lbad_image);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0)
					{
						callback.onInterstitialClick(campaignId);
						dismiss();
					}
				});
			
				imageView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView)v).setAlpha(150);
						}
						else if (event.getAction() == MotionEvent.ACTION_UP) {
							((ImageView)v).setAlpha(255);
						}
						// Returning false leaves the event unconsumed, so the click listener still
						// fires after the alpha 150 press dimming.
						return false;
					}
				});
			}
		}, DELAY_CLICK_TIME);
		
		
		ImageButton closeButton = (ImageButton)findViewById(R.id.lbad_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				dismiss();
			}
		});
		
		closeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageButton)v).setAlpha(150);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageButton)v).setAlpha(255);
				}
				return false;
			}
		});
		
		
	}
	
	@Override
	public void dismiss()
	{
		// The close is reported before super.dismiss, so it fires for the close button, the image
		// click and close() alike.
		callback.onInterstitialClose(campaignId);
		
		super.dismiss();
		dialog = null;
	}
}
