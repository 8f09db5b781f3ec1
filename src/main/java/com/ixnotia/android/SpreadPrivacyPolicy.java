/*
 * Presents the privacy policy as a cancelable dialog. It loads the URL from the PrivacyPolicy_URL
 * manifest meta-data into a WebView, keeps link navigation inside that WebView, and re-hides the
 * system UI through UISupport when the dialog is closed by back, by the close button or by hidePP.
 * showPrivacyPolicy creates and shows a new dialog on each call.
 */
package com.ixnotia.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.hy.game.kxfktt.R;
import com.tinypiece.android.common.app.FAppUtil;
import com.tinypiece.android.common.support.UISupport;

public class SpreadPrivacyPolicy extends Dialog {
    protected Context context;
    protected WebView ppWebView;
    protected static final String PrivacyPolicy_URL_META_DATA_KEY="PrivacyPolicy_URL";

    private Window window = null;

    public SpreadPrivacyPolicy(Context context) {
        super(context, R.style.spread_dialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spread_privacy_policy);
        setCancelable(true);

        Button closeButton = (Button) findViewById(R.id.pp_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button goes through the overridden dismiss, so the system UI is hidden
                // again.
                SpreadPrivacyPolicy.this.dismiss();
            }
        });
        TextView titleView = (TextView)findViewById(R.id.pp_title_textview);
        titleView.setText(R.string.privacy_policy);

        ppWebView = (WebView)findViewById(R.id.ppWebView);
        String pp_url = FAppUtil.getMetaData(context, PrivacyPolicy_URL_META_DATA_KEY);
        ppWebView.loadUrl(pp_url);
        // Loading the URL in the same view and returning true keeps followed links inside the
        // dialog instead of handing them to an external browser.
        ppWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed(){
        UISupport.getInstance().hideSystemUI();
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        UISupport.getInstance().hideSystemUI();
        super.dismiss();
    }

    public void showPP() {
        window = getWindow();
        show();
    }

    /**
     * Hides without dismissing, so the same dialog and its loaded page can be shown again with
     * showPP.
     */
    public void hidePP() {
        UISupport.getInstance().hideSystemUI();
        hide();
    }

    public static void showPrivacyPolicy(Context context) {
        SpreadPrivacyPolicy dialog = new SpreadPrivacyPolicy(context);
        dialog.showPP();
    }
}
