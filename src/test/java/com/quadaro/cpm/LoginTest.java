/*
 * Checks logging in: a successful login stores the user's name, jgid and token in the pubinfo
 * preferences and opens the home tab's page with the token and phone number in its query. A failed
 * login gives null from login and a toast, and the home page's bridge goes through the same
 * tab-bar check as the application tab's.
 */
package com.quadaro.cpm;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.quadaro.cpm.base.UitlBase;
import com.quadaro.cpm.homepage.activity.MainActivity;
import com.quadaro.cpm.homepage.fragment.IndexFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void loginOpensHomeTabWithTheUser() throws Exception {
        MainActivity main = mainScreen();
        SharedPreferences pubinfo = main.getSharedPreferences(main.getString(R.string.pubinfo), Context.MODE_PRIVATE);
        assertEquals("张三", pubinfo.getString(main.getString(R.string.username), null));
        assertEquals(10, pubinfo.getInt(main.getString(R.string.jgid), 0));
        String token = pubinfo.getString(main.getString(R.string.verify_token), "");
        assertTrue(main.findViewById(R.id.tab_index).isSelected());
        String url = shadowOf(webView(tab(main, R.id.tab_index))).getLastLoadedUrl();
        // The query ends with random= and a value that changes, so only the prefix is compared.
        assertTrue(url, url.startsWith(server.url() + "SHERP_SQCLOUDWEB/homepage.html?appflag=android&token=" + token + "&logincellphone=13800000001&random="));
    }

    @Test
    public void loginFailureShowsTheMessage() throws Exception {
        assertNull(login("13800000001", "wrong"));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // A static setting the login request uses; nothing is expected to accept a connection on
        // port 1 here, so the request fails and the app must show its busy message.
        UitlBase.SERVER_URL = "http://127.0.0.1:1/";
        assertNull(login("13800000001", "123456"));
        assertEquals("服务器繁忙，请稍后重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homePageHidesTheTabBarAndFullScreenVideoTurnsTheScreen() throws Exception {
        MainActivity main = mainScreen();
        WebView webView = webView(tab(main, R.id.tab_index));
        final IndexFragment.AndroidtoJs bridge = (IndexFragment.AndroidtoJs) shadowOf(webView).getJavascriptInterface("android");
        checkTabBar(main, webView, new Consumer<String>() {
            @Override
            public void accept(String value) {
                bridge.bottomTitleVisibility(value);
            }
        });
    }
}
