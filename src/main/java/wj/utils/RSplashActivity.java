/*
 * Shows a Baidu splash ad inside the adsRl layout and closes the activity when the ad fails or is
 * dismissed. A dismissal that arrives while the window lacks focus sets waitingOnRestart, and
 * onRestart then finishes the activity instead.
 */
package wj.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

public class RSplashActivity extends Activity{
	/**
	 * Set only when a dismissal arrives without window focus; once set, the next jumpWhenCanClick
	 * call finishes regardless of focus.
	 */
	public boolean waitingOnRestart = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsplash);
         
        RelativeLayout adsParent = (RelativeLayout) this.findViewById(R.id.adsRl);
                
        SplashAdListener listener = new SplashAdListener(){

			@Override
			public void onAdDismissed() {
				WJLog.LOGD("baidu-mssp splash onAdDismissed");
				
				jumpWhenCanClick();
			}

			@Override
			public void onAdFailed(String failedString) {
				WJLog.LOGD("baidu-mssp splash onAdFailed");
				
				// Failure finishes at once, skipping the focus check used on dismissal.
				jump();
			}

			@Override
			public void onAdPresent() {
				WJLog.LOGD("baidu-mssp splash onAdPresent");
				
			}

			@Override
			public void onAdClick() {
				WJLog.LOGD("baidu-mssp splash onAdClick");
				
			}

		};
		
		String adPlaceId = WJUtils.getMetaDataIntString("BaiduMobAd_SPLASH_ID");
		
		SplashAd splashAd = new SplashAd(this, adsParent, listener, adPlaceId, true);
    }
	
	// Without window focus (e.g. the ad opened another screen) wait until the activity is restarted.
	private void jumpWhenCanClick() {
		if (this.hasWindowFocus() || waitingOnRestart) {
			jump();
		} else {
			waitingOnRestart = true;
		}
	}
	
	private void jump(){
		// Finishing is the only step; no next activity is started here.
		this.finish();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a deferred dismissal finishes here; an ordinary restart leaves the activity open.
		if (waitingOnRestart) {
			jumpWhenCanClick();
		}
	}
}
