/*
 * Hosts the home page in a WebView. On view creation it reads the saved login fields from shared
 * preferences into a user object, binds the views, configures the WebView and loads the server
 * home page with the token and phone number in the query string. A JavaScript bridge named android
 * lets the page show or hide the host's bottom bar through the inherited listener. When the page's
 * video goes full screen, the WebView is swapped for a container holding the video view and the
 * requested orientation flips. The configuration change that follows toggles the window's
 * full-screen flags.
 */
package com.quadaro.cpm.homepage.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quadaro.cpm.R;
import com.quadaro.cpm.base.CLog;
import com.quadaro.cpm.base.UitlBase;
import com.quadaro.cpm.login.bean.Cpm_User;

import java.lang.reflect.Method;

public class IndexFragment extends BaseFragment {
    @BindView(R.id.main_index_wv)
    WebView mainIndexWv;
    /**
     * Bridge object exposed to page scripts; it is created in initWebView before the first load.
     */
    private AndroidtoJs androidtoJs = null;
    private Unbinder unbinder;
    private Cpm_User user = new Cpm_User();
    private FrameLayout flVideoContainer;//视频全屏参数
    private String refresh_Url="";
    private String Error404_Url="";
    /**
     * 初始化组件
     */
    @Override
    protected void initView(View view) throws Exception {
        // Order matters: getData fills user before initWebView builds the URL from its token and
        // phone, and ButterKnife must bind mainIndexWv before initWebView touches it. Any failure,
        // including one rethrown by getData, is logged and shown as a message rather than
        // propagated.
        try {
            getData();
            unbinder = ButterKnife.bind(this,view);
            flVideoContainer = view.findViewById(R.id.flVideoContainer);
            initWebView();
        } catch (Exception e){
            CLog.e(TAG,e.getMessage());
            showMsg(e.getMessage());
        }
    }

    /**
     * 初始化webview组件
     */
    private void initWebView() {
        //WebView联调Android方法
        androidtoJs = new AndroidtoJs();
        mainIndexWv.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach AndroidtoJs as window.android, so only its @JavascriptInterface
        // methods are callable from the page.
        mainIndexWv.addJavascriptInterface(androidtoJs, "android");
        mainIndexWv.getSettings().setDomStorageEnabled(true);
        // 设置这个参数，在网页上点击缩放按钮无效
        mainIndexWv.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕的大小
        mainIndexWv.getSettings().setLoadWithOverviewMode(true);
        //使用这个，会出现缩放按钮，但屏幕仍然无效
        mainIndexWv.getSettings().setSupportZoom(true);
        mainIndexWv.getSettings().setBuiltInZoomControls(true);
        mainIndexWv.getSettings().setDisplayZoomControls(false);

        // 允许访问文件
        WebSettings webSettings = mainIndexWv.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The setting is looked up by reflection and invoked with true; if the lookup or
                // call throws, the stack trace is printed and setup continues with the remaining
                // settings.
                Method m = mainIndexWv.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (null != m) {
                    m.invoke(mainIndexWv.getSettings(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 开启 DOM storage API 功能
         mainIndexWv.getSettings().setPluginState(WebSettings.PluginState.ON);
         mainIndexWv.getSettings().setDomStorageEnabled(true);

        mainIndexWv.setWebChromeClient(new MyWebChromeClient());
        //页面可以混合加载 android5.0以后数据可能不能加载 设置以下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, lets an HTTPS page load HTTP subresources instead of blocking
            // them.
            mainIndexWv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mainIndexWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://");
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Records that a load failed; updateData reads this flag.
                loadError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // Runs last so every setting and both clients are in place before the first load.
        updateData();
    }

    /**
     * 更新数据
     */
    private void updateData() {
        //设置 访问的url
        refresh_Url =  UitlBase.SERVER_URL + "SHERP_SQCLOUDWEB/homepage.html";
        Error404_Url = "SHERP_SQCLOUDWEB/404.html";
        int randint = 0;
        if(loadError){
            // Math.random() is in [0,1), so randint ranges from 1 to 100000; for example, 0.5
            // gives 50001. It is appended as the random parameter, so successive loads request
            // different URLs. Token and cellphone come from getData and are empty strings when not
            // saved.
            randint = (int) (Math.random()*100000+1);
            mainIndexWv.loadUrl(refresh_Url+"?appflag=android&token="+user.getVerify_token()+"&logincellphone="+user.getCellphone()+"&random="+randint);//加载需要显示的网页
        }else{
            randint = (int) (Math.random()*100000+1);
            mainIndexWv.loadUrl(refresh_Url+"?appflag=android&token="+user.getVerify_token()+"&logincellphone="+user.getCellphone()+"&random="+randint);//加载需要显示的网页
        }
    }

    /**
     * Handles the page's full-screen video. onShowCustomView and onHideCustomView must pair up,
     * because each calls fullScreen, which flips the requested orientation, so the second call
     * undoes the first.
     */
    private class MyWebChromeClient extends WebChromeClient {
        WebChromeClient.CustomViewCallback mCallback;

        @Override
        // 播放视频时全屏会被调用的方法
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.i("ToVmp", "onShowCustomView");
            fullScreen();    // 进入全屏模式
            mainIndexWv.setVisibility(View.GONE);   // 不显示web界面
            flVideoContainer.setVisibility(View.VISIBLE);
            // The platform-supplied view is what plays the video, so it goes into flVideoContainer
            // while the WebView is hidden; onHideCustomView clears it again with removeAllViews.
            flVideoContainer.addView(view);
            mCallback = callback;    // 保存CustomViewCallback
            super.onShowCustomView(view, callback);
            listener.bottomVisibility(View.GONE);
        }

        /**
         * 退出视频全屏时调用
         */
        @Override
        public void onHideCustomView() {
            // 退出全屏的时候需要隐藏全屏View
            Log.i("ToVmp", "onHideCustomView");
            fullScreen();   // 退出全屏模式
            mainIndexWv.setVisibility(View.VISIBLE);
            flVideoContainer.setVisibility(View.GONE);
            flVideoContainer.removeAllViews();
            super.onHideCustomView();
            listener.bottomVisibility(View.VISIBLE);
        }
    }
    /**
     * Starts false and is set to true by the WebViewClient's onReceivedError.
     */
    boolean loadError = false;
    public class AndroidtoJs{
        /**
         * 显示tabbar
         */
        @JavascriptInterface
        public void bottomTitleVisibility(String value){
            try {
                // The page passes a View visibility constant as text, so "8" is View.GONE and "0"
                // is View.VISIBLE. A non-numeric value makes parseInt throw, which is printed and
                // ignored.
                listener.bottomVisibility(Integer.parseInt(value));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * 屏幕方向改变周的处理
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN, and portrait does
        // the reverse. The window therefore follows the orientation that fullScreen requested, and
        // other orientation values change nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // 当前为竖屏， 在此处添加额外的处理代码
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // 当前为横屏， 在此处添加额外的处理代码
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }

    }

    private void fullScreen() {
        // Requests the opposite of the current orientation: portrait requests landscape, and
        // anything else requests portrait.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.i("ToVmp","横屏");
        }else
        {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("ToVmp","竖屏");
        }
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(null != mainIndexWv){
            // Releases the WebView when the fragment's view goes away; mainIndexWv stays null if
            // binding never ran.
            mainIndexWv.destroy();
        }
    }

    /**
     * 获取数据
     */
    private void getData() throws Exception {
        try {
            // Reads the preferences file named by the pubinfo string resource. A missing userno
            // becomes 0 and each missing string becomes an empty string, so no null is passed to
            // the user setters.
            SharedPreferences user_sp = getActivity().getSharedPreferences(getString(R.string.pubinfo), Context.MODE_PRIVATE);
            int userno = user_sp.getInt(getString(R.string.userno), 0);
            String username = user_sp.getString(getString(R.string.username), null) == null ? "" : user_sp.getString(getString(R.string.username), null);
            String idcode = user_sp.getString(getString(R.string.idcode), null) == null ? "" : user_sp.getString(getString(R.string.idcode), null);
            String sex = user_sp.getString(getString(R.string.sex), null) == null ? "" : user_sp.getString(getString(R.string.sex), null);
            String cellphone = user_sp.getString(getString(R.string.cellphone), null) == null ? "" : user_sp.getString(getString(R.string.cellphone), null);
            String brief = user_sp.getString(getString(R.string.brief), null) == null ? "" : user_sp.getString(getString(R.string.brief), null);

            String verify_token = user_sp.getString(getString(R.string.verify_token), null) == null ? "" : user_sp.getString(getString(R.string.verify_token), null);
            String token_valid_time = user_sp.getString(getString(R.string.token_valid_time), null) == null ? "" : user_sp.getString(getString(R.string.token_valid_time), null);

            user.setUserno(userno);
            user.setUsername(username);
            user.setCellphone(cellphone);
            user.setIdcode(idcode);
            user.setSex(sex);
            user.setBrief(brief);
            user.setVerify_token(verify_token);
            user.setToken_valid_time(token_valid_time);
        } catch (Exception e){
            // Only the message survives the rethrow; initView catches it and shows it.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 获取布局配置文件
     */
    @Override
    protected int getLayoutId() {
        // This layout must contain main_index_wv and flVideoContainer, which initView binds and
        // looks up.
        return R.layout.fragment_index;
    }
}
