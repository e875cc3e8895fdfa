/*
 * Shows a privacy consent dialog in one of two modes, chosen by an integer stored in the fragment
 * arguments and read again in both onCreateView and onStart. The summary mode shows formatted
 * text, an inline link and agree/reject buttons that report to a callback and then close. Tapping
 * the link stacks a second instance of this same fragment in detail mode, which loads the full
 * policy page in a WebView and has only a back button. The callback is kept in a field rather than
 * in the arguments, and the detail instance is always given none.
 */
package com.fenvabex.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenvabex.R;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.view.ProgressWebView;
import com.fenvabex.view.WebProgress;

public class PrivacyDialogFragment extends DialogFragment {
    public static final int ACTION_AGREED_AGREEMENT = 1;
    public static final int ACTION_REJECT_AGREEMENT = 2;
    /**
     * Only this value selects the detail layout; any other value, including the 0 passed by the
     * public show, gives the summary layout.
     */
    private static final int DIALOG_AGREEMENT_DETAIL_PAGE = 1;
    private static final String DIALOG_TYPE = "dialog.type";

    private IPrivacyAgreementCallback mPrivacyCallback;
    /**
     * Read once when the fragment is constructed, then compared in onCreateView to pick which
     * summary text resource to show.
     */
    private String channel;

    /**
     * Assigned only in detail mode, so in summary mode it stays null and onDestroy skips the
     * WebView teardown.
     */
    private ProgressWebView webView;

    public PrivacyDialogFragment() {
        channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
    }

    /**
     * Public entry point, which always opens the summary mode by passing type 0.
     */
    public static void show(FragmentManager fragmentManager, IPrivacyAgreementCallback privacyAgreementCallback) {
        show(fragmentManager, 0, privacyAgreementCallback);
    }

    /**
     * Both modes use the same fragment tag, and the callback has to be set before show so that the
     * buttons can reach it.
     */
    private static void show(FragmentManager fragmentManager, int type, IPrivacyAgreementCallback privacyAgreementCallback) {
        PrivacyDialogFragment dialogFragment = new PrivacyDialogFragment();
        dialogFragment.setPrivacyCallback(privacyAgreementCallback);
        Bundle data = new Bundle();
        data.putInt(DIALOG_TYPE, type);
        dialogFragment.setArguments(data);
        dialogFragment.show(fragmentManager, "privacy_detail");
    }

    private void setPrivacyCallback(IPrivacyAgreementCallback mPrivacyCallback) {
        this.mPrivacyCallback = mPrivacyCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.PrivacyDialog_Theme);
        // Back presses and outside touches cannot close the dialog, so the summary mode closes
        // only through agree or reject, and the detail mode only through its back button.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView;
        Bundle bundle = getArguments();
        // A missing key defaults to 0, which selects the summary mode.
        int type = bundle.getInt(DIALOG_TYPE, 0);
        if (type == DIALOG_AGREEMENT_DETAIL_PAGE) {
            contentView = inflater.inflate(R.layout.dialog_privacy_detail_page, container);
            TextView tvBack = contentView.findViewById(R.id.tv_back);
            tvBack.setOnClickListener(v -> {
                dismiss();
            });

            WebProgress webProgress = contentView.findViewById(R.id.web_progress);
            webProgress.setColor("#FFA000");

            webView = contentView.findViewById(R.id.web);
            webView.setProgressView(webProgress);
            WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            // Loading the requested URL in this same view and returning true keeps link navigation
            // inside the dialog's WebView.
            webView.setWebViewClient(new SSLWarningWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.loadUrl(request.getUrl().toString());
                    } else {
                        view.loadUrl(request.toString());
                    }
                    return true;
                }
            });
            webView.loadUrl("https://www.policy-site.example/showPrivacyPolicyZh");

        } else {
            contentView = inflater.inflate(R.layout.dialog_privacy, container);
            TextView mTvContent = contentView.findViewById(R.id.tv_content);
            final int textResId;
            // A single channel value gets its own summary text; every other channel gets the
            // default text.
            if ("HUAWEI".equals(channel)) {
                textResId = R.string.privacy_text_content_huawei;
            } else {
                textResId = R.string.privacy_text_content;
            }
            // API 24 and later take an explicit compact HTML mode, while older releases use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mTvContent.setText(Html.fromHtml(getString(textResId), Html.FROM_HTML_MODE_COMPACT));
            } else {
                mTvContent.setText(Html.fromHtml(getString(textResId)));
            }
            // Lets the summary text scroll inside its fixed-size TextView, since the window height
            // is fixed in onStart.
            mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

            TextView mTvUrlContent = contentView.findViewById(R.id.tv_url_content);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    toPrivacyAgreementDetailPage();
                }
            };
            SpannableString spannableString = new SpannableString(getActivity().getString(R.string.privacy_text_url_content));
            // The clickable and colour spans both cover characters 6 to 14 of the resource string,
            // so the string must be at least 14 characters long or setSpan throws.
            spannableString.setSpan(clickableSpan, 6, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0066cc"));
            spannableString.setSpan(foregroundColorSpan, 6, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the
            // transparent highlight hides the pressed background.
            mTvUrlContent.setMovementMethod(LinkMovementMethod.getInstance());
            mTvUrlContent.setText(spannableString);
            mTvUrlContent.setHighlightColor(Color.TRANSPARENT);

            TextView mTvOK = contentView.findViewById(R.id.tv_ok);
            mTvOK.setOnClickListener(v -> agreedAgreement());
            TextView mTvNo = contentView.findViewById(R.id.tv_no);
            mTvNo.setOnClickListener(v -> rejectAgreement());
        }

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        // The system UI flags are applied before the size is set.
        wrapperDialog(dialogWindow);
        Bundle bundle = getArguments();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            int type = bundle.getInt(DIALOG_TYPE, 0);
            // Detail mode fills the screen, while summary mode is a centred box of 342 by 297 dp
            // converted to pixels.
            if (type == DIALOG_AGREEMENT_DETAIL_PAGE) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ConvertUtils.dip2px(342);
                lp.height = ConvertUtils.dip2px(297);
                lp.gravity = Gravity.CENTER;
            }
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disables JavaScript, stops loading, clears history, drops child views, and only then
        // destroys the view, so nothing runs on it after destroy.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A null callback is skipped, but the dialog is still dismissed.
     */
    private void agreedAgreement() {
        if (mPrivacyCallback != null) {
            mPrivacyCallback.onAction(ACTION_AGREED_AGREEMENT);
        }
        dismiss();
    }

    private void rejectAgreement() {
        if (mPrivacyCallback != null) mPrivacyCallback.onAction(ACTION_REJECT_AGREEMENT);
        dismiss();
    }

    private void toPrivacyAgreementDetailPage() {
        // The detail dialog opens on top of the summary with a null callback, so it never reports
        // an action and the summary stays underneath.
        show(getFragmentManager(), DIALOG_AGREEMENT_DETAIL_PAGE, null);
    }

    private static void wrapperDialog(Window window) {
        if (window != null) {
            final View decorView = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                // On API 19 and later the navigation bar is hidden in sticky immersive mode and
                // the layout extends under the system bars.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * Receives ACTION_AGREED_AGREEMENT or ACTION_REJECT_AGREEMENT, once per button press, before
     * the dialog dismisses.
     */
    public interface IPrivacyAgreementCallback {
        void onAction(int action);
    }
}
