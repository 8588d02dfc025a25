/*
 * Opens the page named by the refresh_Url extra in a WebView with JavaScript on, appending the
 * token and cellphone saved at login. Links stay inside the WebView because a plain WebViewClient
 * is set.
 */
package com.quadaro.cpm.homepage.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadaro.cpm.R;
import com.quadaro.cpm.base.BaseActivity;

/**
 * 显示extra "refresh_Url"指定的页面
 */
public class Html5Activity extends BaseActivity {

    @Override
    protected void initView() throws Exception {
        WebView webView = findViewById(R.id.html5_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        SharedPreferences setting = getSharedPreferences(getString(R.string.pubinfo), Context.MODE_PRIVATE);
        // Math.random() lies in [0,1), so randomNumber runs from 1 to 100000 and gives each load a
        // distinct query. The extra must carry no query string of its own, since ? is appended.
        int randomNumber = (int) (100000 * Math.random() + 1);
        webView.loadUrl(getIntent().getStringExtra("refresh_Url") + "?appflag=android&token=" + setting.getString(getString(R.string.verify_token), "")
                + "&logincellphone=" + setting.getString(getString(R.string.cellphone), "") + "&random=" + randomNumber);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html5;
    }
}
