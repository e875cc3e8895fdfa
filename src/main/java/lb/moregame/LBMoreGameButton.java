/*
 * Shows a floating "more games" image button on an absolute layout and cycles its icon through the
 * apps in the shared more-game data. getInstance lazily inflates one cached view. show() sets
 * position and size, while showMe and hideMe attach it to or detach it from the absolute layout.
 * Two flags control display: isShowing records the caller's request and isPaused tracks the
 * lifecycle, and both must allow it. A self-reposting runnable rotates the icon every five
 * seconds, and a data-center callback swaps in fresh data.
 */
package lb.moregame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenvabex.sdk.moregame.R;

public class LBMoreGameButton extends LinearLayout {
	//--------------------static methods----------------
	private static LBMoreGameButton instance = null;
	/**
	 * Inflates on the first call and caches the view, so later calls return the same button.
	 */
	public static LBMoreGameButton getInstance(){
		if(instance == null){
			instance = (LBMoreGameButton)LayoutInflater.from(Utils.getActivity()).inflate(R.layout.lbmoregame_button_layout, null);
		}
		return instance;
	}
	public static boolean isInstanced(){
		if(instance != null){
			return true;
		}else{
			return false;
		}
	}
	
//-------------Member ---------------------
	//more game button
	private boolean isShowing;
	/**
	 * Set by hideOnPause and cleared by showOnResume, independently of isShowing.
	 */
	private boolean isPaused;
	private static final long IMAGE_REPEAT_TIME = 5000;
	private static final int moreGameDefaultButtonResourceId = R.drawable.moregame_defaultbutton;
	private String defUrl;
	
	private ImageButton button;
	private ImageButton buttonText;
	private String showingAppId;
	private LBMoreGameData moregameData;
	private int nextImageIndex = 0;
	/**
	 * Reschedules itself after every tick and is never removed here, so it keeps running after
	 * inflation. Ticks while the button is hidden only reschedule, because refreshButton returns
	 * early.
	 */
	private Runnable autoRefreshButton = new Runnable(){
		public void run(){
			refreshButton();
			postDelayed(autoRefreshButton, IMAGE_REPEAT_TIME);
		}
	};
	
//------------------constructor------------------------
	public LBMoreGameButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
//--------------------implements------------------------
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		
		Utils.LogDebug("lbmoregame button created.");
		
		//init more game button
		setVisibility(INVISIBLE);
		isShowing = false;
		
		button = (ImageButton)findViewById(R.id.lbmoregame_button_image);
		button.setImageResource(moreGameDefaultButtonResourceId);
		buttonText = (ImageButton)findViewById(R.id.lbmoregame_button_text_image);
		button.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(getVisibility() != INVISIBLE){
					LBMoreGameDialog.show(defUrl);
				}
			}});
		button.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					button.setAlpha(255);
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					button.setAlpha(180);
				}
			    // Returning false lets the click listener still receive the touch after the alpha
			    // change.
			    return false;//must return false
			}
			
		});
		
		moregameData = LBMoreGameDataCenter.getInstance().getCurrentMoreGameData();
		
		postDelayed(autoRefreshButton, IMAGE_REPEAT_TIME);
		
		//RegisterUpdate CallBack
		LBMoreGameDataCenter.getInstance().addUpdateMoreGameXmlCallback(new LBMoreGameDataCenter.UpdateMoreGameXmlDataCallback(){
			@Override
			public void onStarted() {
			}

			@Override
			public void onCompleted(LBMoreGameData data, boolean isFromCache) {
				Utils.LogDebug("lbmoregame button xmldata changed.");
				moregameData = data;
				// Visibility is read before showMe can change it. A button that was already
				// visible gets refreshed or hidden here; a newly shown one was already refreshed
				// inside showMe.
				boolean bVisible = (getVisibility() == VISIBLE);
				
				//show game button icons immediately instead of waiting for 5s
				showMe();
				if(bVisible){
					if(LBMoreGameDataCenter.getInstance().isMoregameEnabled()){
						refreshButton();
					}else{
						hideMe();
					}
				}
			}

			@Override
			public void onFailed(String message) {
			}
			
		});
		
	}
	
//--------------------functions---------------------------
	//show button
	public void show(String defUrl, int x, int y, int w, int h, char color){
		Utils.LogDebug("lbmoregame button show.");
		
		this.defUrl = defUrl;
		
		Point size = Utils.getScreenSize();
		int dxy = Utils.dip2px(5);
	
		// A value of -1 anchors the button to the right or bottom edge with a 5dp margin. For
		// example, a 1080px-wide screen with w 150 and dxy 10 gives x = 920.
		if(x == -1){
			x = size.x - w - dxy;
		}
		if(y == -1){
			y = size.y - h - dxy;
			// Raises the bottom-anchored button a further 13dp whenever the text image is shown.
			if(color != '0'){
				y = y - Utils.dip2px(13);
			}
		}
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, x, y);
		setLayoutParams(layoutParams);
		LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
		buttonLayoutParams.width = w;
		buttonLayoutParams.height = h;
		button.setLayoutParams(buttonLayoutParams);
		
		buttonText.setVisibility(VISIBLE);
		// '0' hides the text image, '2' uses the black text drawable, and any other character uses
		// the default one.
		if(color == '0'){
			buttonText.setVisibility(INVISIBLE);
		}else if(color == '2'){
			buttonText.setImageResource(R.drawable.moregame_defaultbutton_text_black);
		}else{
			buttonText.setImageResource(R.drawable.moregame_defaultbutton_text);
		}
		LinearLayout.LayoutParams buttonTextLayoutParams = (LinearLayout.LayoutParams)buttonText.getLayoutParams();
		buttonTextLayoutParams.width = w;
		buttonTextLayoutParams.height = h;
		buttonText.setLayoutParams(buttonTextLayoutParams);
		
		isShowing = true;
		
		showMe();
	}
	
	private boolean showMe(){
		boolean bRet = false;
		if(isShowing && !isPaused){
			if(LBMoreGameDataCenter.getInstance().isMoregameEnabled()){
				bRet = true;
				
				// Only the INVISIBLE-to-VISIBLE transition adds the view and refreshes it, so
				// repeated calls do not re-add or reload.
				if(getVisibility() == INVISIBLE){
					setVisibility(VISIBLE);
					if(getParent() == null){
						Utils.getAbsLayout().addView(this);
					}
					refreshButton();
				}
			}
		}
		return bRet;
	}
	
	public void showOnResume(){
		isPaused = false;
		if(isShowing){
			showMe();
		}
	}
	
	public void hide(){
		Utils.LogDebug("lbmoregame button hide.");
		
		isShowing = false;
		
		hideMe();
	}
	
	private void hideMe(){
		setVisibility(INVISIBLE);
		// The parent check keeps removeView from running on a view that is already detached.
		if(getParent() != null){
			Utils.getAbsLayout().removeView(this);
		}
	}
	
	public void hideOnPause(){
		isPaused = true;
		if(isShowing){
			hideMe();
		}
	}
	
	/*** refresh the More Game Button .*/
	private void refreshButton(){
		// Returns early when hidden or when the data is null or empty, which also covers ticks
		// that arrive before data exists.
		if(!isShowing || (moregameData==null) || (moregameData.getAppInfoList().size()==0)){
			return;
		}
		
		// The list can shrink when new data arrives, so a stale index wraps to 0.
		if(nextImageIndex >= moregameData.getAppInfoList().size()){
			nextImageIndex = 0;
		}
		showingAppId = moregameData.getAppInfoList().get(nextImageIndex).getAppID();
		moregameData.getAppInfoList().get(nextImageIndex).getIconBitmap(iconBitmapCallback);
		
		// For a list of 3 at index 2: item 2 is shown, the index becomes 3 and wraps to 0, and
		// item 0 is preloaded.
		nextImageIndex++;
		if(nextImageIndex >= moregameData.getAppInfoList().size()){
			nextImageIndex = 0;
		}
		// preload the next icon
		moregameData.getAppInfoList().get(nextImageIndex).getIconBitmap(null);
	}
	private LBMoreGameData.GetIconBitmapCallback iconBitmapCallback = new LBMoreGameData.GetIconBitmapCallback(){
		@Override
		public void onCompleted(LBMoreGameData.AppInfo data, Bitmap bitmap, boolean isFromCache) {
			// Applies the bitmap only while its app is still the one being shown, so a late load
			// for an earlier icon cannot replace the current one.
			if(data.getAppID().equals(showingAppId)){
				button.setImageBitmap(bitmap);
			}
		}
		@Override
		public void onFailed(LBMoreGameData.AppInfo data) {
			
		}
	};
}
