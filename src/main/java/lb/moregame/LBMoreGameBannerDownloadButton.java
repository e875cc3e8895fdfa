package lb.moregame;

import android.content.Context;

// the download button that sits on a banner page
public class LBMoreGameBannerDownloadButton extends LBMoreGameDownloadButton {
	public LBMoreGameBannerDownloadButton(Context context) {
		super(context);
	}
}
