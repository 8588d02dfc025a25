/*
 * Drives the application tab's JavaScript bridge the way its page would, and checks what reaches
 * the page, the server and other screens. Each test starts from the main screen opened in
 * openApplicationTab and calls a bridge method. It follows any started activity with started() and
 * hands results back to main by hand with receiveResult. It reads the outcome from the last
 * javascript: URL loaded into the web view, the server's stored files or the latest toast. Files
 * written by shared() are what the media picker lists, and waitFor polls wherever the app finishes
 * its work after the bridge call returns.
 */
package com.quadaro.cpm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.devil.library.media.MediaSelectActivity;
import com.quadaro.cpm.homepage.activity.MainActivity;
import com.quadaro.cpm.homepage.activity.SimplePlayerActivity;
import com.quadaro.cpm.homepage.fragment.ApplicationFragment;
import com.quadaro.cpm.picturepreview.PhotoViewActivity;
import com.supfeelnet.pub.voice.activity.AudioShotActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap encode and decode real image data, which the photo test relies on
 * when it checks the JPEG header of what the page receives.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplicationTabTest extends AppTest {
    /**
     * Set afresh before each test by openApplicationTab; started() takes the activities launched
     * from it.
     */
    private MainActivity main;
    private WebView webView;
    /**
     * The object the page reaches under the name "android"; tests call its methods directly in
     * place of the page's script.
     */
    private ApplicationFragment.AndroidtoJs bridge;

    @Before
    public void openApplicationTab() throws Exception {
        main = mainScreen();
        webView = webView(tab(main, R.id.tab_application));
        // The cast holds only if the fragment registered an ApplicationFragment.AndroidtoJs under
        // "android"; any other object there makes setup throw.
        bridge = (ApplicationFragment.AndroidtoJs) shadowOf(webView).getJavascriptInterface("android");
    }

    /**
     * The app answers the page by loading javascript:callback('...') URLs, so each callback's
     * argument is read from the last loaded URL.
     */
    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Polls until the last loaded URL starts with prefix, for callbacks the app loads after the
     * bridge call has returned.
     */
    private void waitForUrl(final String prefix) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastUrl().startsWith(prefix);
            }
        });
    }

    /**
     * Pops the next activity started from main, so each call consumes one, checks its class and
     * runs setup() on it with that same intent; it fails with a null intent if nothing was
     * started.
     */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Writes data to a file in a public external storage folder, creating the folder first; the
     * picker scans these folders, so this is how a test puts media in front of it.
     */
    private static File shared(String folder, String name, byte[] data) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * A 400×300 PNG filled with one ARGB colour; the quality value 100 has no effect on lossless
     * PNG.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The picker's root layout is the first child of the content view, and index picks within it:
     * with multiple choice the 确定 button is at 0 and the grid at 1, with single choice the grid is
     * at 0.
     */
    private static View child(Activity picker, int index) {
        return ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    /**
     * Calls the grid's item-click listener directly with a null view and the position as id, which
     * works because the picker's listener reads only the position.
     */
    private static void tap(View grid, int position) {
        ((GridView) grid).performItemClick(null, position, position);
    }

    private static byte[] read(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    @Test
    public void selectedPhotosGoToThePageAsJpegBase64() throws Exception {
        // Two pictures in different scanned folders plus one video: in photo mode the .mp4 is
        // skipped, which gives the count of 2 below.
        shared(Environment.DIRECTORY_PICTURES, "a.png", png(0xFFFF0000));
        shared(Environment.DIRECTORY_DCIM + "/Camera", "b.png", png(0xFF00FF00));
        shared(Environment.DIRECTORY_MOVIES, "c.mp4", new byte[]{1});
        bridge.selectPicture();
        MediaSelectActivity picker = started(MediaSelectActivity.class);
        assertEquals(2, ((GridView) child(picker, 1)).getCount());
        // Multiple choice: tapping both items marks them, then the button at index 0 returns both
        // paths together.
        tap(child(picker, 1), 0);
        tap(child(picker, 1), 1);
        child(picker, 0).performClick();
        String url = lastUrl();
        assertTrue(url, url.startsWith("javascript:selectImagesCallBack('") && url.endsWith("')"));
        // 33 is the length of "javascript:selectImagesCallBack('" (11 + 20 + 2), and length() - 2
        // drops the closing "')"; the pictures are joined by ",,,".
        String[] pictures = url.substring(33, url.length() - 2).split(",,,");
        assertEquals(2, pictures.length);
        for (String picture : pictures) {
            byte[] jpeg = Base64.decode(picture, Base64.DEFAULT);
            // Each PNG on disk must arrive re-encoded as JPEG, whose first two bytes are the
            // start-of-image marker 0xFFD8: the bytes -1 and -40 mask to 0xFF and 0xD8, and 0xFF
            // << 8 | 0xD8 gives 0xFFD8.
            assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        }

        // Single choice: the picker has no button, so the grid is child 0 and one tap finishes the
        // picker at once.
        bridge.selectPictureSingle();
        picker = started(MediaSelectActivity.class);
        tap(child(picker, 0), 1);
        assertTrue(picker.isFinishing());
        // No ",,," separator rules out a joined list of several pictures.
        assertEquals(-1, lastUrl().indexOf(",,,"));
    }

    /**
     * Asks for a video under the argument "J1" and picks the only entry. In video mode only .mp4,
     * .3gp, .mkv and .webm files are listed, so the test's PNG is left out and the count is 1. The
     * picker may start after shotVideo returns, hence the poll before started().
     */
    private void shootVideo() throws Exception {
        bridge.shotVideo("J1");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        MediaSelectActivity picker = started(MediaSelectActivity.class);
        assertEquals(1, ((GridView) child(picker, 0)).getCount());
        tap(child(picker, 0), 0);
    }

    /**
     * Polls until any toast has been shown; callers reset ShadowToast first wherever an earlier
     * toast could end the wait too soon.
     */
    private void waitForToast() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void shotVideoUploadsTheChosenVideo() throws Exception {
        // Arbitrary bytes; the server must receive them unchanged.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        shared(Environment.DIRECTORY_MOVIES, "clip.mp4", video);
        shared(Environment.DIRECTORY_PICTURES, "a.png", png(0xFFFF0000));
        shootVideo();
        waitForUrl("javascript:shotVideoCallBack('");
        // Once the upload ends the page is told '1', and the server holds the same bytes under the
        // file's name.
        assertEquals("javascript:shotVideoCallBack('1')", lastUrl());
        assertArrayEquals(video, server.fileNamed("clip.mp4"));

        // After useServer(1) the same flow must end in the 登录信息已失效 toast instead of a callback.
        useServer(1);
        ShadowToast.reset();
        shootVideo();
        waitForToast();
        assertEquals("登录信息已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playedVideoIsDeletedFromTheServer() throws Exception {
        // The file is on the server before playback, so its later removal can be observed.
        server.store("v1.mp4", new byte[]{1, 2, 3});
        // The JSON's filename is appended to the server's SHERP_SQCLOUDWEB/ path, as the video
        // path check below shows.
        bridge.playVideo("{\"filename\":\"v1.mp4\"}");
        Intent play = shadowOf(main).getNextStartedActivity();
        SimplePlayerActivity player = Robolectric.buildActivity(SimplePlayerActivity.class, play).setup().get();
        VideoView videoView = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(server.url() + "SHERP_SQCLOUDWEB/v1.mp4", shadowOf(videoView).getVideoPath());
        // Fires the end of playback by hand; the player must then finish.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        // Robolectric does not pass a finished activity's result to its caller, so the result is
        // delivered to main by hand. Main's handling of it removes the file from the server after
        // this call returns, hence the poll.
        shadowOf(main).receiveResult(play, shadowOf(player).getResultCode(), null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.fileNamed("v1.mp4") == null;
            }
        });
    }

    @Test
    public void downloadedVideoIsKeptAndPlayed() throws Exception {
        byte[] video = {7, 8, 9};
        // store returns the number the server files this video under; the JSON carries it as
        // fileno and in dowloadurl.
        int fileno = server.store("d.mp4", video);
        String json = "{\"fileno\":" + fileno + ",\"filename\":\"d.mp4\",\"dowloadurl\":\"SHERP_SQCLOUDWEB/file.action?fileno=" + fileno + "\"}";
        bridge.videoDowloadFile(json);
        // The download runs before the player starts, so the test waits for the start.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        // The download is kept in the app's private files under fileno followed by the name; for
        // example, fileno 3 with d.mp4 gives "3d.mp4".
        File kept = main.getFileStreamPath(fileno + "d.mp4");
        assertEquals(kept.getAbsolutePath(), shadowOf(main).getNextStartedActivity().getStringExtra("videoPath"));
        assertArrayEquals(video, read(kept));
        // After useServer(1) the second call must start the player on the kept file with no wait
        // at all, so the existing copy is played.
        useServer(1);
        bridge.videoDowloadFile(json);
        assertEquals(kept.getAbsolutePath(), shadowOf(main).getNextStartedActivity().getStringExtra("videoPath"));
    }

    @Test
    public void missingDownloadShowsWhy() throws Exception {
        // Fileno 5 was never stored, so this download must end in 附件不存在或已删除.
        bridge.videoDowloadFile("{\"fileno\":5,\"filename\":\"x.mp4\",\"dowloadurl\":\"SHERP_SQCLOUDWEB/file.action?fileno=5\"}");
        waitForToast();
        assertEquals("附件不存在或已删除", ShadowToast.getTextOfLatestToast());
        // A stored but empty file gives a different toast, 文件不存在！, and neither case starts a
        // player.
        int fileno = server.store("empty.mp4", new byte[0]);
        ShadowToast.reset();
        bridge.videoDowloadFile("{\"fileno\":" + fileno + ",\"filename\":\"empty.mp4\",\"dowloadurl\":\"SHERP_SQCLOUDWEB/empty.mp4\"}");
        waitForToast();
        assertEquals("文件不存在！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void picturePreviewPagesThroughTheServersPictures() throws Exception {
        server.store("p1.png", png(0xFF0000FF));
        server.store("p2.png", png(0xFFFFFF00));
        // The JSON names file numbers 1 and 2, matching the two stores above in that order.
        bridge.picturePreview("{\"url\":\"SHERP_SQCLOUDWEB/file.action?dealkind=getfile\",\"files\":[{\"fileno\":1},{\"fileno\":2}]}");
        final PhotoViewActivity preview = started(PhotoViewActivity.class);
        TextView count = (TextView) preview.findViewById(R.id.tv_image_count);
        // The counter reads position/total and starts on the first of 2.
        assertEquals("1/2", count.getText().toString());
        final ViewPager pager = (ViewPager) preview.findViewById(R.id.view_pager_photo);
        // Waits until the first page's picture has loaded before paging.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) pager.getChildAt(0)).getDrawable() != null;
            }
        });
        // Paging updates the counter at once, with no wait.
        pager.setCurrentItem(1);
        assertEquals("2/2", count.getText().toString());
    }

    @Test
    public void imageIsSharedToWeChat() throws Exception {
        // The image travels as NO_WRAP Base64 inside the JSON's img field.
        bridge.sendImgtoWX("{\"img\":\"" + Base64.encodeToString(png(0xFF00FFFF), Base64.NO_WRAP) + "\"}");
        // The share is started through the application rather than main, so the application's
        // shadow records it.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", toWeChat.getComponent().getClassName());
    }

    @Test
    public void recordedAudioGoesToThePage() throws Exception {
        // The three permissions are asked in this order and refused: the app must show the
        // microphone toast and start nothing.
        bridge.shoutAudio();
        String[] asked = answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, asked);
        assertEquals("很遗憾你把麦克风权限禁用了。请务必开启相机、麦克风权限享受我们提供的服务吧。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        bridge.shoutAudio();
        // With the permissions granted, the recorder activity is started instead.
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        Intent shot = shadowOf(main).getNextStartedActivity();
        AudioShotActivity recorder = Robolectric.buildActivity(AudioShotActivity.class, shot).setup().get();
        // Per this test, two clicks on the record button start and end a recording and leave a
        // result intent whose "path" extra names the output file.
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_record).performClick();
        Intent result = shadowOf(recorder).getResultIntent();
        // Known bytes are written to that path so the expected callback can be computed; the page
        // receives the file as NO_WRAP Base64.
        byte[] audio = {'#', '!', 'A', 'M', 'R'};
        try (FileOutputStream out = new FileOutputStream(result.getStringExtra("path"))) {
            out.write(audio);
        }
        shadowOf(main).receiveResult(shot, shadowOf(recorder).getResultCode(), result);
        assertEquals("javascript:selectAudioCallBack('" + Base64.encodeToString(audio, Base64.NO_WRAP) + "')", lastUrl());

        // With the permissions already granted, shoutAudio must open the recorder without asking.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        bridge.shoutAudio();
        assertEquals(AudioShotActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applicationPageHidesTheTabBarAndFullScreenVideoTurnsTheScreen() throws Exception {
        // Feeds each value checkTabBar uses to this bridge's bottomTitleVisibility.
        checkTabBar(main, webView, new Consumer<String>() {
            @Override
            public void accept(String value) {
                bridge.bottomTitleVisibility(value);
            }
        });
    }
}
