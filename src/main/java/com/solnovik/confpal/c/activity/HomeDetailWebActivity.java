package com.solnovik.confpal.c.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.StringUtil;

/**
 * Shows an HTML page from the content extra, or loads it when the content is a URL (ads pass a
 * bare URL). Type 100 content refers to the app's bundled pictures. A link to
 * Constants.URL_SPECIAL_GO_BACK goes back to the home screen; other web links open in place and
 * any other link (mail, phone) goes to the app that handles it.
 */
public class HomeDetailWebActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "HomeDetailWebActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.initialize(savedInstanceState, R.layout.webviewinfo, R.string.title_home)) {
            return;
        }
        if (actionBar != null && paramTitle != null) {
            actionBar.setTitle(paramTitle);
        }

        String content = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.content");
        int type = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.type", 0);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(Constants.URL_SPECIAL_GO_BACK)) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(HomeDetailWebActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_PREFIX_CONFPAL, "no app for " + url);
                }
                return true;
            }
        });

        if (StringUtil.isAUrl(content)) {
            webView.loadUrl(content);
        } else if (content != null) {
            String baseUrl = null;
            if (type == HomeActivity.EXT_WITH_LOCAL_PIC) {
                // Bundled pictures are file:///android_asset/ and file:///android_res/ URLs.
                webView.getSettings().setAllowFileAccess(true);
                baseUrl = "file:///android_asset/";
            }
            webView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        WebView webView = (WebView) findViewById(R.id.webView);
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
