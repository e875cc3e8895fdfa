/*
 * Shows one action control for a listed app that changes with the app's state: installed,
 * downloadable, downloading, paused or ready to install. When tapped, it performs the matching
 * action. After the public init supplies the app data and download-service binder, refreshStatus
 * works out a ButtonStatus and setStatus switches between an image and a progress wheel, each
 * built on first use. A self-reposting timer re-runs refreshStatus every second. Taps go from
 * onTouch to onClick, which acts on the binder or app data and then refreshes at once.
 */
package lb.moregame;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvabex.sdk.moregame.R;
import com.todddavies.components.progressbar.ProgressWheel;

public class LBMoreGameDownloadButton extends FrameLayout implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Delay in milliseconds between timer-driven refreshes.
	 */
	private static final int REFRESH_INTERVAL_TIME = 1000;

	public enum ButtonStatus {
		Unknown, Download, Downloading, Continue, Install, Open, Get,
	}

	protected ButtonStatus status = ButtonStatus.Download;
	protected LBMoreGameApkDownloadService.DownloadBinder apkServiceBinder;
	protected LBMoreGameData.AppInfo appInfo;
	protected ImageView imageView;
	protected ProgressWheel progressWheel;

	/**
	 * Keeps the refresh timer from being posted more than once per instance.
	 */
	private boolean isInited = false;

	public LBMoreGameDownloadButton(Context context) {
		super(context);
	}

	public LBMoreGameDownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Its body runs once per instance: it creates and shows the Download image, takes touches and
	 * starts the refresh loop. Later calls do nothing, so repeated public init calls do not stack
	 * timers.
	 */
	private void init() {
		if (!isInited) {
			isInited = true;
			setStatus(ButtonStatus.Download);
			setOnTouchListener(this);
			postDelayed(onRefreshTimer, REFRESH_INTERVAL_TIME);
		}
	}

	/**
	 * Binds the button to an app and binder, then refreshes immediately instead of waiting up to a
	 * second for the first timer tick.
	 */
	public void init(LBMoreGameData.AppInfo appInfo, LBMoreGameApkDownloadService.DownloadBinder apkServiceBinder) {
		init();
		this.appInfo = appInfo;
		this.apkServiceBinder = apkServiceBinder;
		refreshStatus();
	}

	/**
	 * Reposts itself after every run, so refreshes repeat each REFRESH_INTERVAL_TIME ms for as
	 * long as the view's handler runs them.
	 */
	private Runnable onRefreshTimer = new Runnable() {

		@Override
		public void run() {
			refreshStatus();
			postDelayed(onRefreshTimer, REFRESH_INTERVAL_TIME);
		}
	};

	/**
	 * Checks run in priority order: an installed app shows Open even if an apk download exists. A
	 * non-apk URL gives Get. Any apk status other than the three matched ones falls back to
	 * Download. Nothing runs until appInfo is set.
	 */
	protected void refreshStatus() {
		if (appInfo != null) {
			ButtonStatus new_status = ButtonStatus.Unknown;
			if (appInfo.isAppInstalled(getContext())) {
				new_status = ButtonStatus.Open;
			} else if (appInfo.isUrlIsApk()) {
				LBMoreGameApkDownloadService.ApkStatus apkStatus = apkServiceBinder.getApkStatus(appInfo.getAppID(),
						appInfo.getAppUrl(), appInfo.getPackageName(), appInfo.getAppIDChannel());
				if (apkStatus == LBMoreGameApkDownloadService.ApkStatus.DownloadCompleted) {
					new_status = ButtonStatus.Install;
				} else if (apkStatus == LBMoreGameApkDownloadService.ApkStatus.DownloadContinue) {
					new_status = ButtonStatus.Continue;
				} else if (apkStatus == LBMoreGameApkDownloadService.ApkStatus.Downloading) {
					new_status = ButtonStatus.Downloading;
				} else {
					new_status = ButtonStatus.Download;
				}
			} else {
				new_status = ButtonStatus.Get;
			}
			// Only an actual change touches the views, so a steady state costs no redraw each
			// tick.
			if (new_status != status) {
				setStatus(new_status);
			}
			// Runs on every tick while Downloading, even if the status did not change, so the
			// wheel tracks the percent.
			if (status == ButtonStatus.Downloading) {
				refreshDownloadProgress();
			}
		}
	}

	private void refreshDownloadProgress() {
		int downloadPercent = apkServiceBinder.getDownloadPercent(appInfo.getAppID());
		// A percent of zero is read as not yet connected, so the wheel spins with no fixed value.
		// Once the percent is positive, spinning stops and the percent becomes degrees; for
		// example, 25 gives 25 * 360 / 100 = 90.
		boolean isConnectOpen = downloadPercent > 0;
		// Checking isSpinning avoids resetting and restarting the spin on each one-second tick.
		if (!isConnectOpen && !progressWheel.isSpinning()) {
			progressWheel.setProgress(0);
			progressWheel.startSpinning();
		} else if (isConnectOpen) {
			if (progressWheel.isSpinning()) {
				progressWheel.stopSpinning();
			}
			progressWheel.setProgress(downloadPercent * 360 / 100);
		}
	}

	protected void setStatus(ButtonStatus status) {
		this.status = status;
		if (status == ButtonStatus.Download) {
			showImageButton();
			imageView.setImageResource(R.drawable.moregame_dialog_download);
		} else if (status == ButtonStatus.Continue) {
			showImageButton();
			imageView.setImageResource(R.drawable.moregame_dialog_continue);
		} else if (status == ButtonStatus.Downloading) {
			showProgressWheel();
		} else if (status == ButtonStatus.Install) {
			showImageButton();
			imageView.setImageResource(R.drawable.moregame_dialog_install);
		} else if (status == ButtonStatus.Open) {
			showImageButton();
			imageView.setImageResource(R.drawable.moregame_dialog_open);
		} else if (status == ButtonStatus.Get) {
			showImageButton();
			imageView.setImageResource(R.drawable.moregame_dialog_get);
		}
	}

	public ButtonStatus getStatus() {
		return status;
	}

	/**
	 * The image view is created on first use and added filling the frame, since -1 is
	 * MATCH_PARENT.
	 */
	private void showImageButton() {
		if (progressWheel != null) {
			progressWheel.setVisibility(View.INVISIBLE);
		}
		if (imageView != null) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView = new ImageView(getContext());
			imageView.setBackgroundColor(Color.TRANSPARENT);
			addView(imageView, -1, -1);
		}
	}

	private void showProgressWheel() {
		if (imageView != null) {
			imageView.setVisibility(View.INVISIBLE);
		}
		if (progressWheel != null) {
			progressWheel.setVisibility(View.VISIBLE);
		} else {
			// The wheel is built only the first time the Downloading state is shown, then reused
			// by toggling visibility.
			progressWheel = new ProgressWheel(getContext());
			int newLineWidth = Utils.dip2px(getContext(), 2);
			int lineColor = Color.argb(0xFF, 0x00, 0x99, 0x00);
			progressWheel.setBarWidth(newLineWidth);
			progressWheel.setBarColor(lineColor);
			progressWheel.setContourColor(progressWheel.getRimColor());
			progressWheel.setRimWidth(newLineWidth);
			progressWheel.setTextColor(lineColor);
			progressWheel.setTextSize(Utils.dip2px(getContext(), 8));
			progressWheel.setText("\ufffd\ufffd");
			progressWheel.setSpinSpeed(10);
			LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, Gravity.CENTER);
			addView(progressWheel, layout);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The image dims on press and is restored on release or cancel.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (imageView != null) {
				imageView.setAlpha(150);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (imageView != null) {
				imageView.setAlpha(255);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) { // onclick
				onClick(v);
			}
		}
		// Returning true consumes the whole gesture, so this view keeps receiving the matching UP
		// or CANCEL. Clicks arrive only through this path.
		return true;
	}

	@Override
	public void onClick(View v) {
		// A tap while Downloading cancels the download. Unknown returns without a refresh.
		if (status == ButtonStatus.Download || status == ButtonStatus.Continue) {
			apkServiceBinder.startDownloadApk(appInfo.getAppID(), appInfo.getAppName());
		} else if (status == ButtonStatus.Downloading) {
			apkServiceBinder.cancelDownloadApk(appInfo.getAppID());
		} else if (status == ButtonStatus.Open) {
			appInfo.runApp(getContext());
		} else if (status == ButtonStatus.Get) {
			appInfo.openAppUrl();
		} else if (status == ButtonStatus.Install) {
			apkServiceBinder.installApk(appInfo.getAppID());
		} else {
			return;
		}
		// Refreshing right away updates the look without waiting for the next tick.
		refreshStatus();
	}
}
