/*
 * A floating "more games" button kept as one shared instance, which the static methods create,
 * attach, hide and re-show in the activity's layout. The button fills itself from WJMoreGameReader
 * data, either read locally at construction or delivered later through the reader's update
 * callback. That data is always applied through the Handler, and a 5-second Timer posts messages
 * there that rotate the icon through the app list while the button is visible. A tap opens the
 * list dialog when entries exist, and otherwise opens the default URL.
 */
package wj.utils;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.meldanex.sweetprincesshairsalon.R;

import java.util.Timer;
import java.util.TimerTask;

public class WJMoreGameButton extends AbsoluteLayout implements View.OnTouchListener, 
	View.OnClickListener, WJMoreGameReader.MoreGameUpdateCallback, Handler.Callback{
	/**
	 * Id given to the inflated layout root added to this view.
	 */
	public static final int BUTTON_LAYOUT_ID = 1523; 
	private static final int HANDLER_MSG_LOAD_MOREGAME_DATA = 1;
	private static final int HANDLER_MSG_SHOW_NEXT_APP = 2;
	/**
	 * The single shared button; the flag records whether the caller wants it shown, and it
	 * survives a pause so the button can be restored on resume.
	 */
	private static WJMoreGameButton sharedMGButton = null;
	private static boolean sharedMGButtonShowing = false;
	private static int moreGameDefaultButtonResourceId = R.drawable.moregame_defaultbutton;
	private WJUtilsInterface wjutilsInterface;
	private ImageButton button;
	private String thisAppId, defUrl;
	private WJMoreGameReader.MoreGameData moreGameData;
	private Handler handler;
	private Timer timer;
	/**
	 * Starts at -1 so the first rotation message increments it to 0 and shows the first app.
	 */
	private int currentIdx = -1;
	
	public static void showButton(WJUtilsInterface activityIf,
			int x, int y, int w, int h, String thisAppId, String defUrl, char color){
		WJLog.LOGD("show MoreGame Button");
		// Position, size and color are used only on the first call; later calls reuse the existing
		// button as it was placed.
		if (sharedMGButton == null){
			WJLog.LOGD("create new MoreGame Button");
			Point size = WJUtils.getScreenSize();
			int dxy = WJUtils.dip2px(activityIf.getActivity(), 5);
			// -1 anchors to the right or bottom edge with a 5dp margin, e.g. screen width 1080, w
			// 200 and a 10px margin give x = 870.
			if(x==-1)x = size.x-w-dxy;
			if(y==-1) {
				y = size.y-h-dxy;
				// When the text overlay is shown (color other than '0'), the button is raised a
				// further 13dp.
				if(color != '0')
				y -= WJUtils.dip2px(activityIf.getActivity(), 13);
			}
			
			sharedMGButton = new WJMoreGameButton(activityIf, thisAppId, defUrl, x, y, w, h, color);
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
			sharedMGButton.setLayoutParams(layoutParams);
		}
		showButton(activityIf);
	}
	
	public static void showButton(WJUtilsInterface activityIf){
				if(sharedMGButton != null){
			sharedMGButtonShowing = true;
			// Added only when it has no parent, so repeated show calls do not add the view twice.
			if(sharedMGButton.getParent() == null)activityIf.getLayout().addView(sharedMGButton);
			sharedMGButton.showInAni();
		}
	}
	
	public static void resumeButton(WJUtilsInterface activityIf){
		WJLog.LOGD("resume showMoreGameButton");
		
		// Re-shows only if the button was showing before a pause, because hideButton with
		// isOnPause keeps the flag set.
		if(sharedMGButtonShowing)showButton(activityIf);
	}
	
	public static void hideButton(WJUtilsInterface activityIf, boolean isOnPause){
		if(isOnPause)WJLog.LOGD("hide MoreGame Button onPause");
		else WJLog.LOGD("hide MoreGame Button");
		if(sharedMGButton != null){	
			if(sharedMGButtonShowing){
				sharedMGButton.hide();
				activityIf.getLayout().removeView(sharedMGButton);
			}
			// A pause removes the view but keeps the flag for resumeButton; an explicit hide
			// clears it.
			if(!isOnPause)sharedMGButtonShowing = false;
		}
	}
	
	public static boolean isShowing(){
		return sharedMGButton != null && sharedMGButtonShowing;
	}
	public static WJMoreGameButton getInstance(){
		return sharedMGButton;
	}

	public static void setMoreGameDefaultButtonResourceId(int id){
		moreGameDefaultButtonResourceId = id;
	}
	/**
	 * Does nothing when no data is held; the image is detached before the data is released and set
	 * to null, and the default icon is restored only on request.
	 */
	public void freeData(boolean loadDefaultIcon){
		if(moreGameData != null){
			WJLog.LOGD("free MoreGame Button data");
			button.setImageBitmap(null);
			if(loadDefaultIcon) button.setImageResource(moreGameDefaultButtonResourceId);
			moreGameData.clearAndRelease();
			moreGameData = null;
		}
	}
	
	public void hide(){
		WJLog.LOGD("hideMoreGameButton clearAnimation and invisible");
		clearAnimation();
		setVisibility(INVISIBLE);
	}
	
	public void showInAni(){
		WJLog.LOGD("showMoreGameButton showInAni");
		setVisibility(VISIBLE);
	}
	
	public WJMoreGameButton(WJUtilsInterface activityIf, final String thisAppId, 
			final String defUrl, final int x, final int y, final int w, final int h, char color){
		super(activityIf.getActivity());
		wjutilsInterface = activityIf;
		this.thisAppId = thisAppId;
		this.defUrl = defUrl;	
		
		View v = inflate(getContext(), R.layout.wjmoregame_button_layout_kf, null);
		// The layout is inflated without a parent and then added here, so the button lives inside
		// this AbsoluteLayout.
		v.setId(BUTTON_LAYOUT_ID);
		addView(v);
		
		//成员变量保存控件，便于后续访问
		button = (ImageButton)findViewById(R.id.moregame_button);
			//设置尺寸
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
		layoutParams.width = w;
		layoutParams.height = h;
		button.setLayoutParams(layoutParams);
		//设置点击事件
		button.setOnClickListener(this);
		//设置touch事件
		button.setOnTouchListener(this);
		//加载默认项
		button.setImageResource(moreGameDefaultButtonResourceId);
		
		ImageButton button_text = (ImageButton)findViewById(R.id.moregame_buttontext);
		
		// '0' hides the text overlay, '2' swaps in the black text image, and any other value keeps
		// the layout's own image.
		if(color == '0'){
			button_text.setVisibility(INVISIBLE);
		}else if(color == '2'){ //浅色背景，黑色字
			button_text.setImageResource(R.drawable.moregame_defaultbutton_text_black);
		}
		{
			// The text overlay gets the same size as the button so the two cover the same area.
			LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams)button_text.getLayoutParams();
			textLayoutParams.width = w;
			textLayoutParams.height = h;
			button_text.setLayoutParams(textLayoutParams);
		}
		
		//加载数据并控制轮换
		handler = new Handler(this);
		WJMoreGameReader.addUpdateCallback(this);
		// While the reader is loading from the internet, the button waits for onComplete;
		// otherwise it reads local data now.
		if(!WJMoreGameReader.isLoadingFromInternet())loadMoreGameData(null);
	}
	
	// View.OnTouchListener Methods--------------------
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//set图片显示
		if(event.getAction() == MotionEvent.ACTION_UP){
			// Dims to 180/255 while pressed and restores full opacity on release; returning false
			// lets the click listener still get the event.
			button.setAlpha(0xFF);
		}else if(event.getAction() == MotionEvent.ACTION_DOWN){
			button.setAlpha(180);
		}
		return false;
	}
	
	// View.OnClickListener Methods--------------------
	@Override
	public void onClick(View v) {
		//展开dialog
		if(moreGameData != null && moreGameData.getAppInfoList().size() != 0){
			WJMoreGameDialog.show(wjutilsInterface, thisAppId, defUrl);
	
		}else{
			//展开defUrl
			WJUtils.openURL(defUrl);
			
		}
	}
	
	
	//callback when starting to load more game info from cloud
	public void onBegin() {}
	
	//callback when finished loading or failed to load more game info from cloud
	//be careful that the data and the decision of failed may be old the data in local storage
	public void onComplete(boolean success, WJMoreGameReader.MoreGameData newMoreGameData) 
	{
		//循环现实所有的app信息，如果没有就显示defUrl
		Message msg = new Message();
		// The new data is posted as a message so it is applied in handleMessage on the handler's
		// thread rather than inside the callback.
		msg.what = HANDLER_MSG_LOAD_MOREGAME_DATA;
		msg.obj = newMoreGameData;
		handler.sendMessage(msg);
	}
	
	private void loadMoreGameData(WJMoreGameReader.MoreGameData data){
		WJLog.LOGD("load MoreGameData to display");
		//load data
		if(data == null){
			// A null argument means the initial local read, which is skipped when data is already
			// held so older local data never replaces loaded data.
			if(moreGameData != null)return;
			else data = WJMoreGameReader.readCurrentMoreGameData(getContext(), thisAppId);
		}
		// Entries are filtered first so the icons are read only for the remaining list.
		data.exceptButtonNotDisplay();
		//readIcon
		data.readAppInfoListIconBitmap(getContext());

		//update UI
		int count = data.getAppInfoList().size();
		// Keeps the index inside a shorter new list, e.g. index 4 with a new count of 3 becomes 0;
		// -1 is left as is.
		if(currentIdx >= count)currentIdx = 0;
		
		// The previous data is released before the new data is stored; the current image stays
		// until the next rotation.
		freeData(false);
		moreGameData = data;
		// With no entries the default icon is shown; a running timer keeps firing, but
		// handleMessage ignores empty lists.
		if(count == 0){
			//加载默认项
			button.setImageResource(moreGameDefaultButtonResourceId);
		}else{
			//加载第0项 -- 使用定时器来调整app显示
			if(timer == null){
				// The first non-empty load starts the timer, which fires at once and then every
				// 5000 ms; later loads post one immediate rotation instead.
				timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						// This runs on the timer's thread, so it only posts a message and touches
						// no views.
						handleShowNextApp();
					}
				}, 0, 5000);
			}else handleShowNextApp();	
		}
	}
	
	private void handleShowNextApp(){
		Message msg = new Message();
		msg.what = HANDLER_MSG_SHOW_NEXT_APP;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case HANDLER_MSG_LOAD_MOREGAME_DATA:
			loadMoreGameData((WJMoreGameReader.MoreGameData) msg.obj);
			break;
		case HANDLER_MSG_SHOW_NEXT_APP:{
			// Rotation pauses while the button is hidden or has no data, and the index is not
			// advanced then.
			if(moreGameData != null && getVisibility() == VISIBLE){
				int count = moreGameData.getAppInfoList().size();
				if(count != 0){
					// With count 3 the index steps -1→0, 0→1, 1→2, and 2→3 wraps to 0.
					currentIdx ++;
					if(currentIdx >= count)currentIdx = 0;
					button.setImageBitmap(moreGameData.getAppInfoList().get(currentIdx).getIconBitmap());
				}
			}
			break;
		}}
		return true;
	}
}
