/*
 * Shows a server-hosted page in a WebView and picks which page from the "pageflag" intent extra:
 * "yszc" gives the privacy policy and "yhxy" gives the user agreement. initView first fills the
 * user field from shared preferences through getData, then finds the toolbar text and WebView, and
 * then calls loadWeb. loadWeb needs both views and the user's token and cellphone to be set by
 * then. Back presses step through the WebView's history before leaving the screen.
 */
package com.quadaro.cpm.my.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quadaro.cpm.R;
import com.quadaro.cpm.base.BaseActivity;
import com.quadaro.cpm.base.UitlBase;
import com.quadaro.cpm.login.bean.Cpm_User;

/**.
 * 隐私政策
 */
public class SecretActivity extends BaseActivity {

    private WebView webView;
    private TextView mTvTooltext;
    /**
     * Filled by getData and read by loadWeb to build the query string.
     */
    private  Cpm_User user=new Cpm_User();

    @Override
    protected void initView() throws Exception {
        // Any failure here is printed and swallowed, so the screen can open with a blank title and
        // no page loaded.
        try {
            getData();
            setTitle("");
            mTvTooltext=findViewById(R.id.toolbar_tv);
            // Cleared first, because loadWeb sets a title only for a recognised pageflag.
            mTvTooltext.setText("");
            webView= findViewById(R.id.wv_webview);
            loadWeb();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**.
     * 加载网页
     */
    public void loadWeb(){
        // Used when pageflag is missing or unrecognised; it does not start with SERVER_URL, so no
        // query string is added to it.
        String url = "https://www.baidu.com/";
        String Pageflag = getIntent().getStringExtra("pageflag");
        if("yszc".equals(Pageflag)) {
            url = UitlBase.SERVER_URL + "SHERP_SQCLOUDWEB/secret.html";
            mTvTooltext.setText("隐私政策");
        }else if("yhxy".equals(Pageflag)) {
            url = UitlBase.SERVER_URL + "SHERP_SQCLOUDWEB/protocol.html";
            mTvTooltext.setText("用户协议");
        }
        // Math.random() is in [0,1), so this yields 1 to 100000; for example, 0.5 gives 50001.
        int randomNumber = (int) (100000 * Math.random() + 1);
        String mUrl = url;
        if (url.startsWith(UitlBase.SERVER_URL)) {
            // For example, "yszc" gives SERVER_URL +
            // "SHERP_SQCLOUDWEB/secret.html?appflag=android&token=…&logincellphone=…&random=…";
            // values are inserted without URL encoding, and empty stored values give empty
            // parameters.
            mUrl = url + "?appflag=" + "android" + "&token="+ user.getVerify_token()+ "&logincellphone="+user.getCellphone()+"&random=" + randomNumber;
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        //加载网页
        webView.loadUrl(mUrl);
    }
    //实现在webview中返回上一个页面,而不是直接返回主界面
    //重写onKeyDown,当浏览网页时,返回上一个网页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only while the WebView has history; otherwise default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each string is read twice; a missing string becomes "" and a missing userno becomes 0.
     * Failures are rethrown as a new Exception that carries only the original message.
     */
    private void getData() throws Exception{
        try {
            SharedPreferences setting = getSharedPreferences(getString(R.string.pubinfo), Context.MODE_PRIVATE);
            int userno = setting.getInt(getString(R.string.userno),0);
            String username = setting.getString(getString(R.string.username),null)==null?
                    "": setting.getString(getString(R.string.username),null);
            String idcode = setting.getString(getString(R.string.idcode),null)==null?
                    "": setting.getString(getString(R.string.idcode),null);
            String sex = setting.getString(getString(R.string.sex),null)==null?
                    "": setting.getString(getString(R.string.sex),null);
            String cellphone=setting.getString(getString(R.string.cellphone),null)==null?
                    "": setting.getString(getString(R.string.cellphone),null);
            String brief = setting.getString(getString(R.string.brief),null)==null?
                    "": setting.getString(getString(R.string.brief),null);
            String token = setting.getString(getString(R.string.verify_token),null)==null?
                    "": setting.getString(getString(R.string.verify_token),null);
            String token_valid_time = setting.getString(getString(R.string.token_valid_time),null)==null?
                    "": setting.getString(getString(R.string.token_valid_time),null);
/**.
* 数据存储
* */
            user.setUserno(userno);
            user.setUsername(username);
            user.setCellphone(cellphone);
            user.setIdcode(idcode);
            user.setSex(sex);
            user.setBrief(brief);
            user.setVerify_token(token);
            user.setToken_valid_time(token_valid_time);

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain toolbar_tv and wv_webview, which initView looks up.
        return R.layout.activity_secret;
    }

}
