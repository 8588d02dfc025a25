/*
 * Opens the My tab against the server chosen by useServer and checks what it shows and starts:
 * profile and version texts, the update icon and download, the policy and organisation pages, and
 * logging out. openMyTab must run first in each test, because text, waitForUpdateIcon,
 * pageParameters and the clicks read the main and my fields it sets. Dialogs are answered with
 * confirm(), and work the app finishes later is awaited by polling or by idling the main looper.
 */
package com.quadaro.cpm;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadaro.cpm.homepage.activity.Html5Activity;
import com.quadaro.cpm.homepage.activity.MainActivity;
import com.quadaro.cpm.login.activity.LoginActivity;
import com.quadaro.cpm.my.activity.SecretActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTabTest extends AppTest {
    private MainActivity main;
    private View my;

    /**
     * versionno picks the version the server offers: the tests pair 2 with a newer version and 1
     * with the current one.
     */
    private void openMyTab(int versionno) throws Exception {
        useServer(versionno);
        main = mainScreen();
        my = tab(main, R.id.tab_my).getView();
    }

    private String text(int id) {
        return ((TextView) my.findViewById(id)).getText().toString();
    }

    /**
     * Presses the latest dialog's positive button, then runs whatever that posted to the main
     * looper.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForUpdateIcon() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return my.findViewById(R.id.appupdicon).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * The query prefix the pages are opened with; it stops at random= because that value differs
     * per load.
     */
    private String pageParameters() {
        String token = main.getSharedPreferences(main.getString(R.string.pubinfo), Context.MODE_PRIVATE)
                .getString(main.getString(R.string.verify_token), "");
        return "?appflag=android&token=" + token + "&logincellphone=13800000001&random=";
    }

    @Test
    public void profileAndNewerVersionAreShown() throws Exception {
        openMyTab(2);
        assertEquals("手机号：13800000001", text(R.id.tv_cellphone));
        assertEquals("姓    名：张三", text(R.id.tv_name));
        assertEquals("当前版本1.0.1", text(R.id.appversion));
        waitForUpdateIcon();
    }

    @Test
    public void sameVersionNeedsNoUpdate() throws Exception {
        openMyTab(1);
        // There is no change to wait for here, so the test gives the version check about 500 ms
        // (25 × 20 ms), running the main looper each time, before asserting that the icon stayed
        // hidden.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, my.findViewById(R.id.appupdicon).getVisibility());
        my.findViewById(R.id.ll_jcgx).performClick();
        assertEquals("当前版本已经是最新版本！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        openMyTab(2);
        waitForUpdateIcon();
        my.findViewById(R.id.ll_jcgx).performClick();
        confirm();
        // First attempt with storage refused: only the toast follows.
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertEquals("很遗憾存储权限被禁用了。不能更新！", ShadowToast.getTextOfLatestToast());

        my.findViewById(R.id.ll_jcgx).performClick();
        confirm();
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        // With permission granted, one download is queued; its id ties the request to the
        // completion broadcast below.
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("更新demo", shadowOf(request).getTitle());
        assertEquals(server.url() + "SHERP_SQCLOUDWEB/supfeelcpm-1.0.0.apk", shadowOf(request).getUri().toString());
        // Marks the download done and sends the completion broadcast with its id; the app answers
        // by starting an installer intent with the APK MIME type.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void policyPagesShowTheirTitleAndGoBackInThePage() throws Exception {
        openMyTab(1);
        my.findViewById(R.id.ll_yszc).performClick();
        SecretActivity secret = Robolectric.buildActivity(SecretActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("隐私政策", ((TextView) secret.findViewById(R.id.toolbar_tv)).getText().toString());
        WebView webView = (WebView) secret.findViewById(R.id.wv_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "SHERP_SQCLOUDWEB/secret.html" + pageParameters()));
        shadowOf(webView).setCanGoBack(true);
        // With page history present, Back is consumed and goes back once in the web view instead
        // of closing the activity.
        assertTrue(secret.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        my.findViewById(R.id.ll_yhxy).performClick();
        secret = Robolectric.buildActivity(SecretActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) secret.findViewById(R.id.toolbar_tv)).getText().toString());
        url = shadowOf((WebView) secret.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "SHERP_SQCLOUDWEB/protocol.html" + pageParameters()));

        // Without the extras the tab passes, the activity loads the fixed default address asserted
        // below.
        secret = Robolectric.buildActivity(SecretActivity.class, new Intent(main, SecretActivity.class)).setup().get();
        assertEquals("https://www.baidu.com/", shadowOf((WebView) secret.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    @Test
    public void organisationListOpensWithTheUsersParameters() throws Exception {
        openMyTab(1);
        my.findViewById(R.id.ll_jg).performClick();
        Html5Activity page = Robolectric.buildActivity(Html5Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.html5_wv)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "SHERP_SQCLOUDWEB/register/jg_list.html" + pageParameters()));
    }

    @Test
    public void logOutRevokesTheTokenAndReturnsToLogin() throws Exception {
        openMyTab(1);
        my.findViewById(R.id.btn_sign_out).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A fresh main screen built without a new login; signing out again must now end in 登录信息已失效
        // and leave main open, because the stored token was revoked above.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        my = tab(main, R.id.tab_my).getView();
        ShadowToast.reset();
        my.findViewById(R.id.btn_sign_out).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "登录信息已失效".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(main.isFinishing());
    }
}
