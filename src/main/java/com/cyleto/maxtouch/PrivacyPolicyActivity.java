/*
 * Shows the privacy policy page in a WebView under a title bar. initLayout sets the content view,
 * and initTitle then finds the views and loads the page, so it relies on that layout already being
 * set. The other hooks from BaseActivity are left empty.
 */
package com.cyleto.maxtouch;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyleto.maxtouch.activity.BaseActivity;
import com.zeroapp.maxtouch.R;

public class PrivacyPolicyActivity extends BaseActivity {
    private WebView webView;
    /**
     * Loaded into the WebView at the end of initTitle.
     */
    private String policyUrl = "http://www.policyhost.example/privacy-policy.html";

    @Override
    public void onClick(View v) {

    }

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_private_policy);
    }

    @Override
    public final void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.title_tv);
        tv_title.setText(R.string.privacy_policy);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(policyUrl);
        // Returning true after loading the URL in the same view keeps every followed link inside
        // this WebView, instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public final void initViews() {

    }

    @Override
    public final void initData() {

    }

    @Override
    public final void bindListeners() {

    }
}
