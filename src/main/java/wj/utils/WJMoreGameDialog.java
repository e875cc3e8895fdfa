/*
 * A modal list of other apps, opened through the static show(), which closes any open dialog,
 * rebuilds the sound pool and reads the current reader data. Empty data opens the default URL
 * instead of a dialog; otherwise the icons are loaded and the dialog is created. The static dialog
 * field tracks the open instance and is cleared by dismiss. The popup sound plays once its sample
 * finishes loading, and only if a dialog is then open. Choosing an item logs an event, plays a
 * click sound, launches the app if installed or opens its URL, then dismisses the dialog.
 */
package wj.utils;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldanex.sweetprincesshairsalon.R;
import com.umeng.analytics.MobclickAgent;

public class WJMoreGameDialog extends Dialog implements AdapterView.OnItemClickListener{
	private static WJMoreGameDialog dialog = null;
	/**
	 * The pool and sample ids are static, set in show() before any dialog is built, and used by
	 * the close button and item clicks.
	 */
	private static SoundPool soundPool = null;//声音池
	private static int closeSoundId;
	private static int itemClickSoundId;
	private static int popupId;
	private WJUtilsInterface wjutilsInterface;

	public static boolean show(WJUtilsInterface wjutilsInterface, String thisAppId, String defUrl){
		// Closing first keeps at most one dialog open.
		close();

		//initial sounds resources
		if(soundPool != null) soundPool.release();
		// Up to 10 simultaneous streams on the music stream; any previous pool has been released
		// just above.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				// The popup sound plays only when its own sample loads with status 0 and a dialog
				// exists, so no popup sound plays when the default URL was opened instead.
				if(sampleId == popupId && status == 0 && dialog != null) pool.play(popupId, 2, 2, 0, 0, 1);//播放弹出音效
			}
		});
		closeSoundId = soundPool.load(wjutilsInterface.getActivity(), R.drawable.moregameclose, 0);//关闭音效
		itemClickSoundId = soundPool.load(wjutilsInterface.getActivity(), R.drawable.itemclicksound, 0);//点击列表音效
		popupId= soundPool.load(wjutilsInterface.getActivity(), R.drawable.moregamepopup, 0);//弹出音效

		//load and show dialog
		WJMoreGameReader.MoreGameData data = WJMoreGameReader.readCurrentMoreGameData(wjutilsInterface.getActivity(), thisAppId);
		// Null or empty data opens the default URL; the method returns true in both branches.
		if(data == null || data.getAppInfoList().size() == 0)WJUtils.openURL(defUrl);
		else{
			data.readAppInfoListIconBitmap(wjutilsInterface.getActivity());
			dialog = new WJMoreGameDialog(wjutilsInterface,data);
			dialog.show(); // 弹出音效在加载完成时播放
		}
		return true;
	}
	
	public static void close(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	private WJMoreGameReader.MoreGameData listViewData;
	private int listItemLayoutId;
	public WJMoreGameDialog(WJUtilsInterface wjutilsInterface, WJMoreGameReader.MoreGameData data) {
		super(wjutilsInterface.getActivity(), R.style.wjmoregame_dialog_style);	
		listViewData = data;
		this.wjutilsInterface = wjutilsInterface;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		// 找资源
		int layoutId =  R.layout.wjmoregame_layout_kf;
		// Kept in a field because the adapter inflates each row with it.
		listItemLayoutId =  R.layout.wjmoregame_listitem_layout_kf;
		
		setContentView(layoutId);
		// Touches outside the dialog do not close it, so the close button is the visible way out.
		setCanceledOnTouchOutside(false);
		
		//设置listview messagelistview
		ImageButton btnClose = (ImageButton) findViewById(R.id.moregame_closebtn);
		btnClose.setOnClickListener(new View.OnClickListener()
        {
			@Override
            public void onClick(View v) {
                // The close sound is started before dismissing the dialog.
                soundPool.play(closeSoundId, 2, 2, 0, 0, 1);//关闭弹出音效
                dismiss();
            }
        });
        
		ListView listView = (ListView) findViewById(R.id.moregame_listview);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new ListViewAdapter(getContext()));

	}
	 
	@Override
	public void dismiss() {
		super.dismiss();
		// The static reference is cleared on every dismissal, whether from the close button, an
		// item click or close().
		dialog = null;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position indexes the same list the adapter shows, so row and entry match.
		WJMoreGameReader.AppDataInfo appInfo = listViewData.getAppInfoList().get(position);

		//按照设备型号上传日志
		MobclickAgent.onEvent(wjutilsInterface.getActivity(), "moregame", WJUtils.getDeviceModel()+"_"+appInfo.getAppName());
		//播放音效
		soundPool.play(itemClickSoundId, 2, 2, 0, 0, 1);//item单击音效
		//如果被安装过
		boolean isAppInstalled = appInfo.isAppInstalled();
		//直接打开app----------------
		if(isAppInstalled){
			WJLog.LOGD("moregame launch app:"+appInfo.getAppName());
			//直接由包名根据活动打开----------
			try{
				// The installed app is launched by explicit package and activity; any exception
				// falls back to its URL.
				ComponentName componentName = new ComponentName(appInfo.getLaunchPackageName(), appInfo.getLaunchActivityName());
		        Intent intent = new Intent();
		        intent.setComponent(componentName);
				wjutilsInterface.getActivity().startActivity(intent);
			}catch(Exception e){
				WJLog.LOGD("launch app:"+e.getMessage());
				WJUtils.openURL(appInfo.getAppUrl());
			}
		}else{
			//打开OpenURLView
			WJUtils.openURL(appInfo.getAppUrl());
		}
		// The dialog is dismissed after every item choice, whichever path was taken.
		dismiss();
	}
	

	public class ListViewAdapter extends BaseAdapter{
		private LayoutInflater mInflater;

		ListViewAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// The count is read from the list on each call, so it follows the data held by the
			// dialog.
			return listViewData.getAppInfoList().size();
		}

		@Override
		public Object getItem(int position) {
			return listViewData.getAppInfoList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field is set below, so no row keeps values from a
			// previous position.
			if (convertView == null) {
				convertView = mInflater.inflate(listItemLayoutId, null);
			}

			WJMoreGameReader.AppDataInfo data = (WJMoreGameReader.AppDataInfo) getItem(position);


			TextView textTitle = (TextView) convertView.findViewById(R.id.moregame_listitem_title);
			textTitle.setText(data.getAppName());

			TextView textText = (TextView) convertView.findViewById(R.id.moregame_listitem_text);
			textText.setText(data.getAppDescription());

			ImageView free = (ImageView) convertView.findViewById(R.id.moregame_listitem_free);
			free.setImageResource(data.getPriceResourceId());
			
			Bitmap icon = data.getIconBitmap();
			ImageView iconIV = (ImageView) convertView.findViewById(R.id.moregame_listitem_icon);
			iconIV.setImageBitmap(icon);
			ImageView star = (ImageView) convertView.findViewById(R.id.moregame_star_icon);
			// The star is lit for apps already installed on the device.
			star.setImageResource(data.isAppInstalled()?R.drawable.moregamestar_on:R.drawable.moregamestar_off);

			return convertView;
		}
	}
}
