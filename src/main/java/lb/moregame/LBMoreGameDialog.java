/*
 * Shows a full-screen list of games from LBMoreGameDataCenter's current data, or opens the default
 * URL when there is none. The static field keeps one dialog, and showing again dismisses the old
 * one first. Creating the dialog binds LBMoreGameApkDownloadService, and the banner and game list
 * are filled only once it connects, since their download buttons take its binder. Registered
 * listeners hear onShow before each dialog is built and onClose on each dismiss.
 */
package lb.moregame;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvabex.sdk.moregame.R;

import java.util.ArrayList;
import java.util.List;

public class LBMoreGameDialog extends Dialog {
	public interface LBMoreGameDialogEvent {
		void onShow();
		void onClose();
	}

	/**
	 * Listeners are kept in adding order, duplicates are skipped, and none is ever removed.
	 */
	private static List<LBMoreGameDialogEvent> eventCallbackList = new ArrayList<LBMoreGameDialogEvent>();
	private static LBMoreGameDialog dialog = null;

	public static void addMoreGameEventCallback(LBMoreGameDialogEvent callback) {
		if (callback != null && !eventCallbackList.contains(callback)) {
			eventCallbackList.add(callback);
		}
	}

	public static void show(String defUrl) {
		LBMoreGameData data = LBMoreGameDataCenter.getInstance().getCurrentMoreGameData();
		// A null data object and an empty game list both open defUrl in place of the dialog.
		if (data == null || data.getAppInfoList().size() == 0) {
			Utils.LogDebug("lbmoregame no data, open " + defUrl);
			Utils.openURL(defUrl);
			return;
		}
		if (dialog != null) {
			// Dismissing the old dialog clears the static field and fires onClose, so listeners
			// hear onClose for it before onShow for the new one.
			dialog.dismiss();
		}
		for (LBMoreGameDialogEvent callback : eventCallbackList) {
			callback.onShow();
		}
		dialog = new LBMoreGameDialog(Utils.getActivity(), data);
		dialog.show();
	}

	private LBMoreGameData data;
	private LBMoreGameApkDownloadService.DownloadBinder apkServiceBinder;
	private FrameLayout nativeAdContainer;

	private LBMoreGameDialog(Context context, LBMoreGameData data) {
		super(context, R.style.lbmoregame_dialog_style);
		this.data = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbmoregame_dialog_layout);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width and height are set to Utils' screen size, so the dialog covers the screen.
		Point size = Utils.getScreenSize();
		lp.width = size.x;
		lp.height = size.y;
		getWindow().setAttributes(lp);

		findViewById(R.id.lbmoregame_dialog_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		nativeAdContainer = (FrameLayout) findViewById(R.id.lbmoregame_view_nativead);
		showNativeAdView(LBMoreGameDataCenter.getInstance().getNativeAdView());
		// The data center holds a single change callback; dismiss sets it back to null so a closed
		// dialog stops receiving ad views.
		LBMoreGameDataCenter.getInstance().setOnNativeAdViewChangedCallback(new LBMoreGameDataCenter.OnNativeAdViewChangedCallback() {
			@Override
			public void onNativeAdViewChanged(View newNativeAdView) {
				showNativeAdView(newNativeAdView);
			}
		});

		// the download buttons need the apk download service
		getContext().bindService(new Intent(getContext(), LBMoreGameApkDownloadService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void showNativeAdView(View nativeAdView) {
		nativeAdContainer.removeAllViews();
		if (nativeAdView != null) {
			// An Android view can have only one parent, and addView throws when it already has
			// one, so the ad view is first taken out of any earlier container.
			if (nativeAdView.getParent() != null) {
				((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
			}
			nativeAdContainer.addView(nativeAdView);
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is stored before the banner and list are built, because both hand it to
			// their download buttons.
			apkServiceBinder = (LBMoreGameApkDownloadService.DownloadBinder) service;
			apkServiceBinder.init(getContext());
			((LBMoreGameBannerView) findViewById(R.id.lbmoregame_view_banner_scrollview))
					.initBanner(data.getBannerInfoList(), apkServiceBinder);
			((ListView) findViewById(R.id.lbmoregame_dialog_listview)).setAdapter(new AppListAdapter());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Rows built after a disconnect give their download buttons a null binder.
			apkServiceBinder = null;
		}
	};

	@Override
	public void dismiss() {
		LBMoreGameDataCenter.getInstance().setOnNativeAdViewChangedCallback(null);
		getContext().unbindService(serviceConnection);
		super.dismiss();
		if (dialog == this) {
			dialog = null;
		}
		for (LBMoreGameDialogEvent callback : eventCallbackList) {
			callback.onClose();
		}
	}

	// one row a game
	private class AppListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.getAppInfoList().size();
		}

		@Override
		public Object getItem(int position) {
			return data.getAppInfoList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : LayoutInflater.from(getContext())
					.inflate(R.layout.lbmoregame_view_apps_list_row_layout, parent, false);
			final LBMoreGameData.AppInfo appInfo = data.getAppInfoList().get(position);
			final ImageView icon = (ImageView) row.findViewById(R.id.lbmoregame_view_app_icon);
			icon.setTag(appInfo);
			// Clearing the image keeps a recycled row from showing the previous game's icon while
			// the new one loads.
			icon.setImageBitmap(null);
			appInfo.getIconBitmap(new LBMoreGameData.GetIconBitmapCallback() {
				@Override
				public void onCompleted(LBMoreGameData.AppInfo info, Bitmap bitmap, boolean isFromCache) {
					// The tag records which game the row shows now; if a row showing game 0 is
					// reused for game 7, the late bitmap for game 0 is dropped because the tag is
					// game 7's AppInfo.
					if (icon.getTag() == info) {
						icon.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onFailed(LBMoreGameData.AppInfo info) {
				}
			});
			((TextView) row.findViewById(R.id.lbmoregame_view_app_title)).setText(appInfo.getAppName());
			((TextView) row.findViewById(R.id.lbmoregame_view_app_desc)).setText(appInfo.getAppDescription());
			((LBMoreGameDownloadButton) row.findViewById(R.id.lbmoregame_view_app_download)).init(appInfo, apkServiceBinder);
			return row;
		}
	}
}
