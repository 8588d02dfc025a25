/*
 * Shared base for Robolectric tests that drive the real screens against a stub server. Each test
 * starts with a server reporting app version 1. Helpers log in by typing into LoginActivity, open
 * MainActivity tabs, simulate page calls and permission answers. waitFor polls while idling the
 * main looper so AsyncTask callbacks get delivered.
 */
package com.quadaro.cpm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.quadaro.cpm.base.UitlBase;
import com.quadaro.cpm.homepage.activity.MainActivity;
import com.quadaro.cpm.login.activity.LoginActivity;
import com.quadaro.cpm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server for each test and points the server setting at it; logs in as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        useServer(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A server whose newest app version is versionno. */
    protected void useServer(int versionno) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StubServer(versionno);
        // Requests read SERVER_URL when they start, so this affects only later requests.
        UitlBase.SERVER_URL = server.url();
    }

    /** Logs in through LoginActivity; answers the intent it starts, or null. */
    protected static Intent login(String cellphone, String password) throws Exception {
        // Clearing old toasts ensures any toast seen below belongs to this attempt.
        ShadowToast.reset();
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_cellphone)).setText(cellphone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success ends in finish and failure in a toast; either one ends the wait.
                return login.isFinishing() || ShadowToast.getLatestToast() != null;
            }
        });
        // On success this is the MainActivity intent; on failure no activity was started.
        return shadowOf(login).getNextStartedActivity();
    }

    protected static MainActivity mainScreen() throws Exception {
        // Passing the login intent builds MainActivity as the app would start it; the stub must
        // accept these fixed credentials.
        return Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup().get();
    }

    /** Opens a tab; answers its fragment, the one shown. */
    protected static Fragment tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        // commitNow in selectTab has already applied the switch, so the only unhidden fragment is
        // the new tab.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    protected static WebView webView(Fragment fragment) {
        // Assumes the fragment's layout contains main_index_wv.
        return (WebView) fragment.getView().findViewById(R.id.main_index_wv);
    }

    /** The page's bottomTitleVisibility and full-screen video hide and show the tab bar; video turns the screen. */
    protected static void checkTabBar(MainActivity main, WebView webView, Consumer<String> bottomTitleVisibility) {
        View bottom = main.findViewById(R.id.main_bottom);
        // 8 and 0 are View.GONE and View.VISIBLE, passed as text the way a page passes them.
        bottomTitleVisibility.accept("8");
        assertEquals(View.GONE, bottom.getVisibility());
        bottomTitleVisibility.accept("0");
        assertEquals(View.VISIBLE, bottom.getVisibility());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Showing a custom view simulates entering full-screen video.
        chrome.onShowCustomView(new View(main), null);
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // The configuration is turned to landscape before leaving full screen, as a real rotation
        // would do.
        RuntimeEnvironment.setQualifiers("+land");
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    /** Answers the permission request the activity made last, as the system's dialog does. */
    protected static String[] answerPermissions(Activity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the request as a started intent whose extra lists the permission
        // names.
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every permission gets the same result, for example all PERMISSION_GRANTED.
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Checks up to 502 times with 501 sleeps of 20 ms, about ten seconds, before giving up.
        for (int i = 0; !done.call(); i++) {
            if (i > 500) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // Idling runs queued main-thread work such as onPostExecute, which sleeping alone
            // would never deliver.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
