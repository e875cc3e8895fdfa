/*
 * Shows a full-screen dialog with a title and a WebView that first displays a placeholder page and
 * loads the given URL one second later, keeping any link the page follows inside the same WebView.
 * One instance is kept in a static field, replaced on each show and cleared on dismiss. Dismissing
 * cancels the pending load, blanks the page and reports actionTag to the optional Callback.
 */
package wj.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

@SuppressWarnings("unused")
public class WJAwardDialog extends Dialog{
	private String title, awardUrl;
	private int actionTag;
	private Callback callback;
	private Handler handler;

	private static WJAwardDialog dialog = null;

	public static boolean show(Context context, String url, String title) {
		// The short form passes tag 0 and no callback.
		return show(context,  url, title, 0, null);
	}

	public static boolean show(Context context, String url, String title, int actionTag, Callback callback) {
		close();

		dialog = new WJAwardDialog(context, url, title, actionTag, callback);
		dialog.show();
		return true;
	}

	public static void close() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public WJAwardDialog(Context context, String url, String title, int actionTag, Callback callback) {
		super(context, R.style.wj_dialog_style);
		
		this.awardUrl = url;
		this.title = title;
		this.actionTag = actionTag;
		this.callback = callback;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		setContentView(R.layout.wjaward_layout);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		Point size = WJUtils.getScreenSize();
		lp.width = size.x;
		lp.height = size.y;
		window.setAttributes(lp);
		
		setCanceledOnTouchOutside(false);
		
		ImageButton imageBack = (ImageButton)findViewById(R.id.btnAwardBack);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		WebView webView = (WebView)findViewById(R.id.webViewAward);
		webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the new URL in the same view and returning true keeps navigation inside
				// the dialog.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadData("<html><body>Loading...</body></html>", "text/html", "UTF-8");
		
		handler = new Handler();
		Runnable action = new Runnable() {
			
			@Override
			public void run() {
				WebView webView = (WebView)findViewById(R.id.webViewAward);
		    	webView.loadUrl(awardUrl);
			}
		};
		// The real URL loads after 1000 ms, so the placeholder shows first; dismiss removes this
		// pending task.
		handler.postDelayed(action, 1000);
		
		TextView title_text = (TextView)findViewById(R.id.textAwardTitle);
		title_text.setText(title);
	}
	
	@Override
	public void dismiss() {
		// Runs before the page is blanked, so a pending delayed load cannot replace about:blank.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		
		WebView webView = (WebView)findViewById(R.id.webViewAward);
		webView.stopLoading();
		webView.loadUrl("about:blank");
		webView.freeMemory();
		
		if(callback != null) {
			// The callback runs before the window is dismissed, once for each dismiss call.
			callback.onClose(actionTag);
		}

		super.dismiss();

		dialog = null;
	}

	public interface Callback {
		void onClose(int actionTag);
	}
}
