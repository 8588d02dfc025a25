/*
 * Hosts the server's menu page in a WebView and exposes a JavaScript bridge named android, through
 * which the page asks the app to pick or shoot media, play or download videos, preview pictures,
 * record audio, share an image to WeChat and toggle the bottom bar. Native results go back to the
 * page by loading javascript: URLs that call page functions such as shotVideoCallBack,
 * selectImagesCallBack and selectAudioCallBack. getData reads the user record from shared
 * preferences, and that record feeds the page URL, the upload bodies and the delete request, so it
 * is loaded before the WebView's first load. Bridge methods run on the WebView's JavaScript
 * thread, so shotVideo hops to the handler's looper, while launched activities report back through
 * onActivityResult keyed by request code.
 */
package com.quadaro.cpm.homepage.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.devil.library.media.MediaSelectorManager;
import com.devil.library.media.common.ImageLoader;
import com.devil.library.media.config.DVListConfig;
import com.devil.library.media.enumtype.DVMediaType;
import com.devil.library.media.listener.OnSelectMediaListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadaro.cpm.R;
import com.quadaro.cpm.base.Base64Decoder;
import com.quadaro.cpm.base.Base64Encoder;
import com.quadaro.cpm.base.FileModel;
import com.quadaro.cpm.base.HttpFileDowloadManager;
import com.quadaro.cpm.base.HttpFileUploadManager;
import com.quadaro.cpm.base.ReturnResult;
import com.quadaro.cpm.base.UitlBase;
import com.quadaro.cpm.homepage.activity.SimplePlayerActivity;
import com.quadaro.cpm.homepage.bean.BX_FILELIST;
import com.quadaro.cpm.homepage.bean.DowloadFile;
import com.quadaro.cpm.homepage.bean.PlayVideoBean;
import com.quadaro.cpm.homepage.view.SelectAreaPop;
import com.quadaro.cpm.login.bean.Cpm_User;
import com.quadaro.cpm.picturepreview.PhotoViewActivity;
import com.quadaro.cpm.picturepreview.PictureFile;
import com.quadaro.cpm.wxapi.Util;
import com.supfeelnet.pub.voice.activity.AudioShotActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ApplicationFragment extends BaseFragment {

    /**
     * Filled by ButterKnife.bind in initView, so it is null until initView has run; every bridge
     * callback writes its results back through it.
     */
    @BindView(R.id.main_index_wv)
    WebView mainIndexWv;
    /**
     * Returned by ButterKnife.bind and kept for the view's lifetime; nothing in this class calls
     * unbind.
     */
    Unbinder unbinder;
    /**
     * Container that holds the HTML5 full-screen video view while it is shown; it is looked up
     * directly rather than through ButterKnife.
     */
    private FrameLayout flVideoContainer;
    /**
     * Kept as a field so that onActivityResult can read the bridge's last playVideo file name when
     * the player closes.
     */
    private AndroidtoJs androidtoJs = null;
    /**
     * Starts empty and is filled by getData; a key missing from preferences leaves an empty string
     * (or 0 for userno) rather than null.
     */
    private Cpm_User user = new Cpm_User();
    private SelectAreaPop selectAreaPop = null;
    /**
     * audio_shot_code serves as the handler message type for shooting video and as the request
     * code for the audio recorder, and onActivityResult treats that request code as an audio
     * result. video_play marks the player launch, and audio_req_code marks the permission request.
     */
    private final int audio_shot_code = 101, video_play = 102, audio_req_code = 201;
    /**
     * refresh_Url is rebuilt from SERVER_URL on each updateData call, so a change to the server
     * base takes effect on the next reload.
     */
    private String refresh_Url = "", Error404_Url = "";
    /**
     * Set by onReceivedError and read by updateData; nothing here resets it to false.
     */
    boolean loadError = false;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. Messages posted from the JavaScript bridge thread therefore run
     * there, where Glide and the media picker can be used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only audio_shot_code is handled; a message with any other what value does nothing.
            switch (msg.what) {
                case audio_shot_code:
                    try {
                        // msg.obj carries the jmqid string passed from the page's shotVideo call,
                        // and it is sent back with the upload so the server can file the video.
                        final String jmqid = msg.obj.toString();
                        // Glide's memory cache must be cleared on the main thread and its disk
                        // cache off it, so the memory clear happens here and the disk clear runs
                        // in the new thread.
                        Glide.get(getContext()).clearMemory();//清理内存缓存  可以在UI主线程中进行
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //清理磁盘缓存 需要在子线程中执行
                                Glide.get(getActivity()).clearDiskCache();
                                // The picker is opened only after the disk cache clear finishes,
                                // and the code returns to the UI thread first because the picker
                                // launches an activity.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Single selection of one video, at most 60 seconds long,
                                        // shot with the library's own camera rather than the
                                        // system one, with preview enabled.
                                        DVListConfig config = MediaSelectorManager.getDefaultListConfigBuilder()
                                                .multiSelect(false)
                                                .needCamera(true)
                                                .isUseSystemCamera(false)
                                                .mediaType(DVMediaType.VIDEO)
                                                .maxDuration(60)
                                                .cameraIconResource(R.mipmap.camera)
                                                .quickLoadVideoThumb(true)
                                                .hasPreview(true)
                                                .build();
                                        MediaSelectorManager.openSelectMediaWithConfig(getActivity(), config, new OnSelectMediaListener() {
                                            @Override
                                            public void onSelectMedia(List<String> mediaList) {
                                                // A cancelled pick delivers null or an empty list
                                                // and ends the flow without a dialog or upload.
                                                if (mediaList == null || mediaList.size() == 0) {
                                                    return;
                                                }
                                                // multiSelect is false, so the list normally holds
                                                // one path; each entry would still get its own
                                                // dialog and upload.
                                                for (int j = 0; j < mediaList.size(); j++) {
                                                    try {
                                                        dialogShow(getContext(), "视频上传中请耐心等待......");
                                                        String videoFilePath = mediaList.get(j);
                                                        FileInputStream fis = new FileInputStream(videoFilePath);
                                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                        byte[] b = new byte[1024];
                                                        int i;
                                                        try {
                                                            // Copies the whole video into memory in 1024-byte
                                                            // chunks; the finally block closes the input even
                                                            // when a read fails, and the outer catch shows the
                                                            // exception message.
                                                            while ((i = fis.read(b)) != -1) {
                                                                bos.write(b, 0, i);
                                                            }
                                                        } finally {
                                                            fis.close();
                                                        }
                                                        bos.close();
                                                        byte[] buffer = bos.toByteArray();
                                                        // The name is the text after the last slash and the
                                                        // suffix is the text after the last dot, so
                                                        // "/sdcard/DCIM/a.mp4" gives "a.mp4" and "mp4"; a
                                                        // name with no dot gives the whole name as its
                                                        // suffix.
                                                        String file_Name = videoFilePath.substring(videoFilePath.lastIndexOf("/") + 1);
                                                        String file_Suffix = file_Name.substring(file_Name.lastIndexOf(".") + 1);
                                                        int unit_file_size = 2;//存储单位
                                                        int file_size = buffer.length;//存储大小
                                                        // The limit works out to 25 * 1024 * 1024 * 2 =
                                                        // 52,428,800 bytes; a larger file shows a message
                                                        // and is not uploaded.
                                                        if (file_size > (25 * 1024 * 1024 * unit_file_size)) {//根据单位计算出用户选定视频的最大存储大小
                                                            String msg = "视频文件" + file_Name + "大于16M！";
                                                            showMsg(msg);
                                                        } else {
                                                            BX_FILELIST filelist = new BX_FILELIST();
                                                            // The video is sent inline as Base64 inside JSON, so
                                                            // the request body is roughly four thirds of the
                                                            // file size.
                                                            filelist.setFiledetail(Base64Encoder.encode(buffer));
                                                            filelist.setFilename(file_Name);
                                                            filelist.setFilesize(file_size);
                                                            filelist.setFilesuffix(file_Suffix);
                                                            filelist.setType("wywx");
                                                            filelist.setDealkind("savefile");
                                                            filelist.setToken(user.getVerify_token());
                                                            filelist.setJmqid(jmqid);
                                                            filelist.setLogincellphone(user.getCellphone());
                                                            HttpFileUploadManager httpUpload = new HttpFileUploadManager(TAG, new HttpFileUploadManager.CallBack() {
                                                                @Override
                                                                public void CallBack(ReturnResult retObj) {
                                                                    // The progress dialog is dismissed before the result
                                                                    // is checked, so it closes on every outcome of the
                                                                    // upload.
                                                                    dismiss();
                                                                    // A null result, such as one with no usable
                                                                    // response, shows a busy message; a negative retcode
                                                                    // shows the server's message; any other retcode is
                                                                    // passed to the page.
                                                                    if (retObj == null) {
                                                                        showMsg("服务器繁忙，请稍后重试！");
                                                                    } else if (retObj.getRetcode() < 0) {
                                                                        showMsg(retObj.getRetmsg());
                                                                    } else {
                                                                        // On success the server's retcode is handed to the
                                                                        // page's shotVideoCallBack as a quoted string
                                                                        // argument.
                                                                        String url = "javascript:shotVideoCallBack('" + retObj.getRetcode() + "')";
                                                                        mainIndexWv.loadUrl(url);
                                                                    }
                                                                }
                                                            });
                                                            // The upload body is the JSON form of filelist; the
                                                            // callback above receives the parsed result.
                                                            httpUpload.execute(UitlBase.objectToJson(filelist));
                                                        }
                                                    } catch (Exception ex) {
                                                        showMsg(ex.getMessage());
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Any failure in setup is rethrown as a plain Exception carrying only the message, so the
     * caller sees neither the original type nor its stack trace.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initView(View rootView) throws Exception {
        try {
            // Must come before initWebView, because initWebView ends in updateData, which puts the
            // user's token, cellphone and name into the first page URL.
            getData();
            // Binding must precede initWebView, since mainIndexWv is null until ButterKnife
            // assigns it.
            unbinder = ButterKnife.bind(this, rootView);
            flVideoContainer = rootView.findViewById(R.id.flVideoContainer);
            initWebView();
            // Sets up the media picker's thumbnail loader once per view creation. It uses Glide
            // and logs failed loads, and both listener methods return false so Glide still handles
            // the result itself, showing the error placeholder on failure.
            MediaSelectorManager.getInstance().initImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, final String url, ImageView imageView) {
                    Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // e is declared @Nullable by Glide, so a failure reported without an
                            // exception would make e.getMessage() throw here.
                            Log.e(TAG, "加载失败--》" + e.getMessage() + "\t" + "加载地址-->" + url);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            return false;
                        }
                    }).into(imageView);
                }
            });
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Configures the WebView, attaches the bridge and both clients, and then starts the first
     * load. The order matters because the clients must be in place before updateData calls
     * loadUrl.
     */
    private void initWebView() {
        androidtoJs = new AndroidtoJs();
        mainIndexWv.getSettings().setJavaScriptEnabled(true);// 可用JS
        // Page scripts reach the AndroidtoJs methods marked with @JavascriptInterface as
        // window.android, for example android.playVideo(json).
        mainIndexWv.addJavascriptInterface(androidtoJs, "android");// AndroidtoJS类对象映射到js的android对象
        mainIndexWv.getSettings().setDomStorageEnabled(true);
        mainIndexWv.getSettings().setUseWideViewPort(true);
        mainIndexWv.getSettings().setLoadWithOverviewMode(true);
        mainIndexWv.getSettings().setSupportZoom(true);//设置是否支持缩放
        mainIndexWv.getSettings().setBuiltInZoomControls(true);
        mainIndexWv.getSettings().setDisplayZoomControls(false);
        mainIndexWv.getSettings().setAllowFileAccess(true);// 允许访问文件
        mainIndexWv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        // The setting is looked up by reflection and only on Jelly Bean or later; if the method is
        // missing, the exception is printed and setup carries on without it.
        try {//允许file协议页面访问任意来源
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method m = mainIndexWv.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(mainIndexWv.getSettings(), true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mainIndexWv.getSettings().setPluginState(WebSettings.PluginState.ON);
        mainIndexWv.getSettings().setDomStorageEnabled(true);
        mainIndexWv.setWebChromeClient(new MyWebChromeClient());
        // The mixed content setting exists only from Lollipop, and ALWAYS_ALLOW lets an HTTPS page
        // load HTTP sub-resources such as media.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainIndexWv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mainIndexWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a URL, so only http and https
                // links navigate inside it. Any other scheme, such as tel: or intent:, is dropped
                // and not handed to another app.
                return (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"));
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This deprecated overload only reports main-frame errors, and it marks the page
                // as failed for the next updateData call.
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }
        });
        updateData();
    }

    /**
     * Loads the menu page with the user's details and a random cache-busting number, for example
     * "...menu.html?appflag=android&token=T&logincellphone=C&loginusername=N&random=42001". Both
     * branches build the same URL, so loadError does not change what is loaded.
     */
    private void updateData() {
        refresh_Url = UitlBase.SERVER_URL + "SHERP_SQCLOUDWEB/menu.html";
        Error404_Url = "SHERP_SQCLOUDWEB/404.html";
        if (loadError) {
            // Math.random() is in [0,1), so the value runs from 1 to 100000; a draw of 0.42 gives
            // (int)(42000 + 1) = 42001.
            int randomCount = (int) (Math.random() * 100000 + 1);
            mainIndexWv.loadUrl(refresh_Url + "?appflag=android&token=" + user.getVerify_token() + "&logincellphone=" + user.getCellphone() + "&loginusername=" + user.getUsername() + "&random=" + randomCount);
        } else {
            int randomCount = (int) (Math.random() * 100000 + 1);
            mainIndexWv.loadUrl(refresh_Url + "?appflag=android&token=" + user.getVerify_token() + "&logincellphone=" + user.getCellphone() + "&loginusername=" + user.getUsername() + "&random=" + randomCount);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //设置全屏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    /**
     * Flips the requested orientation from the current one. It is called both on entering and on
     * leaving HTML5 full-screen video, so a portrait user goes to landscape and back, while a user
     * who starts in landscape is sent to portrait on entry.
     */
    private void fullScreen() {
        int oriention = getResources().getConfiguration().orientation;
        if (oriention == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换为横屏
            Log.i("ToVmp", "横屏");
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("ToVmp", "竖屏");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null-checked because the view may be torn down before binding succeeded in initView.
        if (mainIndexWv != null) {
            mainIndexWv.destroy();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_application;
    }

    /**
     * Bridge object whose annotated methods the page calls as window.android; each method catches
     * its own exceptions so a bad call never throws back into JavaScript.
     */
    public class AndroidtoJs {
        /**
         * Last video name passed to playVideo, read by onActivityResult to build the delete
         * request once the player closes.
         */
        private String fileName = "";

        @JavascriptInterface
        public void playVideo(String jsonVerify) {
            try {
                // The JSON must carry a filename; the video is streamed from SERVER_URL plus
                // "SHERP_SQCLOUDWEB/" plus that name.
                PlayVideoBean playVideoB = UitlBase.jsonToObject(jsonVerify, PlayVideoBean.class);
                fileName = playVideoB.getFilename();
                String url = UitlBase.SERVER_URL + "SHERP_SQCLOUDWEB/" + fileName;
                videoPlay(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void picturePreview(String urlAndPreviews) {
            try {
                ArrayList<String> urls = new ArrayList<>();//定义一个url集合用来存放图片地址
                String baseUrl = "";//定义一个url字符串用来接收后台返回的url部分地址
                Gson gson = new Gson();
                JsonObject jsonObject = UitlBase.jsonToObject(urlAndPreviews, JsonObject.class);
                baseUrl = jsonObject.get("url").getAsString();//先拿到需要访问后台数据的部分地址
                JsonArray jsonArray = jsonObject.getAsJsonArray("files");//然后拿到图片文件数组
                ArrayList<PictureFile> pictures = new ArrayList<>();
                for (JsonElement item : jsonArray) {
                    PictureFile file = gson.fromJson(item, PictureFile.class);
                    pictures.add(file);
                }
                for (int i = 0; i < pictures.size(); i++) {
                    urls.add(UitlBase.SERVER_URL + baseUrl + "&r=" + Math.round(1.0f) + "&fileno=" + pictures.get(i).getFileno());
                }
                Intent preview = new Intent(getActivity(), PhotoViewActivity.class);
                preview.putExtra("urls", urls);
                // Request code 999 matches neither branch in onActivityResult, so closing the
                // preview has no follow-up.
                startActivityForResult(preview, 999);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Not annotated, so the page cannot call it; only onActivityResult uses it.
         */
        public String getFileName() {
            return fileName;
        }

        @JavascriptInterface
        public void selectPicture() {
            try {
                select_photo(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void selectPictureSingle() {
            try {
                select_photo(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void shotVideo(String jmqid) {
            try {
                handler.sendMessage(handler.obtainMessage(audio_shot_code, jmqid));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void videoDowloadFile(String DowloadFileB) {
            //附件下载是判断之前是否下载附件到本地，如果下载过就读取本地附件然后返回，如果没有下载就下载后保存附件在返回。
            try {
                DowloadFile dowloadF = UitlBase.jsonToObject(DowloadFileB, DowloadFile.class);
                // This local name shadows the field, so a download does not change what
                // getFileName returns; the delete request after playback still uses the last
                // playVideo name.
                final String fileName = dowloadF.getFileno() + dowloadF.getFilename();
                //首先查看本地是否有这个附件，如果有，直接返回，没有,再从服务器加载，然后保存到本地返回。
                int hasFile = -1;
                try {
                    // A missing file throws and leaves hasFile at -1. An existing but empty file
                    // also reads -1, so an empty cache entry is downloaded again rather than
                    // played.
                    FileInputStream fin = getContext().openFileInput(fileName);
                    byte[] buffer = new byte[1024];
                    hasFile = fin.read(buffer);
                    fin.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (hasFile != -1) {
                    String filePath = getContext().getFileStreamPath(fileName).getAbsolutePath();
                    videoPlay(filePath);
                } else {
                    // Shows the dialog only on the download path; the callback dismisses it before
                    // inspecting the result.
                    dialogShow(getContext(), "视频下载中，请耐心等待.....");
                    HttpFileDowloadManager manager = new HttpFileDowloadManager(TAG, new HttpFileDowloadManager.CallBack() {
                        @Override
                        public void CallBack(FileModel model) {
                            dismiss();
                            if (model.getBytes() == null) {
                                showMsg("服务器繁忙，请稍后重试！");
                            } else {
                                try {
                                    // A response with exactly this content type is treated as a
                                    // JSON error body and its retmsg is shown; any other type is
                                    // taken as the file's bytes.
                                    if ("text/json;charset=utf-8".equals(model.getContentType())) {
                                        String retmsg = UitlBase.jsonToObject(new String(model.getBytes()), ReturnResult.class).getRetmsg();
                                        showMsg(retmsg);
                                    } else {
                                        // An empty body means the server has no such file, and
                                        // nothing is written, which keeps an empty file out of the
                                        // cache.
                                        if (model.getBytes().length == 0) {
                                            showMsg("文件不存在！");
                                        } else {
                                            String filePath = getContext().getFileStreamPath(fileName).getAbsolutePath();
                                            // Plays only when the write succeeded; writeFile
                                            // deletes a partial file on failure so the next call
                                            // downloads again.
                                            if (writeFile(fileName, model.getBytes(), getContext())) {
                                                videoPlay(filePath);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // The download source is the dowloadurl given by the page, used as it is.
                    manager.execute(dowloadF.getDowloadurl());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void sendImgtoWX(String send) {
            try {
                Toast.makeText(getContext(), "abc", Toast.LENGTH_SHORT).show();
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false);
                JsonObject json = UitlBase.jsonToObject(send, JsonObject.class);
                String bit = json.get("img").getAsString();
                Bitmap mBitmap;
                byte[] b = Base64Decoder.decodeToBytes(bit);
                // decodeByteArray returns null for bytes that are not an image, and the
                // NullPointerException that follows is caught and printed.
                mBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                WXImageObject item = new WXImageObject(mBitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = item;
                Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, 150, 150, true);
                // The full bitmap is recycled only after both the image object and the scaled
                // thumbnail have been built from it.
                mBitmap.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A timestamped transaction tag lets responses be told apart when shares are sent
                // in quick succession.
                req.transaction = "img" + System.currentTimeMillis();
                req.message = msg;
                // WXSceneSession sends to a chat conversation rather than to a moments feed or
                // favourites.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                //调用api接口发送数据到微信
                api.sendReq(req);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void shoutAudio() {//申请麦克风权限
            try {
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO};
                boolean b = UitlBase.requestPermission(ApplicationFragment.this, permissions, audio_req_code);
                if (b) {
                    //调用录音界面
                    shot_audio();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void bottomTitleVisibility(final String visible) {
            try {
                listener.bottomVisibility(Integer.parseInt(visible));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles HTML5 full-screen video by moving the player view into flVideoContainer and hiding
     * the WebView and the bottom bar, then reversing all of it on exit.
     */
    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Kept from onShowCustomView; this class does not call it, and the WebView itself ends
         * full screen through onHideCustomView.
         */
        CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.i("ToVmp", "onShowCustomView");
            fullScreen();
            mainIndexWv.setVisibility(View.GONE);
            flVideoContainer.setVisibility(View.VISIBLE);
            // The same container is reused for each full-screen session; onHideCustomView clears
            // it so views do not pile up.
            flVideoContainer.addView(view);
            customViewCallback = callback;
            super.onShowCustomView(view, callback);
            listener.bottomVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {//退出全屏时调用
            Log.i("ToVmp", "onHideCustomView");
            fullScreen();
            mainIndexWv.setVisibility(View.VISIBLE);
            flVideoContainer.setVisibility(View.GONE);
            flVideoContainer.removeAllViews();
            super.onHideCustomView();
            listener.bottomVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the photo picker, with multiple selection when b is true, and returns the chosen
     * images to the page as Base64 joined by ",,,".
     */
    public void select_photo(boolean b) throws Exception {
        try {
            DVListConfig config = MediaSelectorManager.getDefaultListConfigBuilder()
                    .multiSelect(b)
                    .needCamera(true)
                    .isUseSystemCamera(true)
                    .mediaType(DVMediaType.PHOTO)
                    .cameraIconResource(R.mipmap.camera)
                    .maxDuration(10)
                    .build();
            MediaSelectorManager.openSelectMediaWithConfig(getActivity(), config, new OnSelectMediaListener() {
                @Override
                public void onSelectMedia(List<String> mediaList) {
                    try {
                        // An empty or cancelled pick returns without calling the page, so the page
                        // callback never sees an empty string.
                        if (mediaList == null || mediaList.size() == 0) {
                            return;
                        } else {
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int width = dm.widthPixels;//返回当前屏幕的宽度
                            int height = dm.heightPixels;//高度
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < mediaList.size(); i++) {
                                // Each image is scaled by UitlBase.getimage against three fifths
                                // of the screen width and a third of its height, so a 1080 by 1920
                                // screen gives 648 by 640.
                                String strPicture = Base64Encoder.encode(UitlBase.getimage(mediaList.get(i), width * 3.0f / 5.0f, height / 3.0f, 50));
                                sb.append(strPicture);
                                if (i != mediaList.size() - 1) {
                                    // The separator is added only between items, so three images
                                    // become "a,,,b,,,c" with no trailing separator.
                                    sb.append(",,,");
                                }
                            }
                            // All images travel in one javascript: URL as a single quoted
                            // argument, so its length grows with the number and size of the
                            // images.
                            String url = "javascript:selectImagesCallBack('" + sb.toString() + "')";
                            mainIndexWv.loadUrl(url);
                        }
                    } catch (Exception ex) {
                        showMsg(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Launched for a result under video_play, so a RESULT_OK from the player sends the delete
     * request in onActivityResult.
     */
    public void videoPlay(String url) {
        Intent videoPlay = new Intent(getActivity(), SimplePlayerActivity.class);
        videoPlay.putExtra("videoPath", url);
        startActivityForResult(videoPlay, video_play);
    }

    /**
     * Writes buffer to a private file in the app's files directory, replacing any earlier copy. It
     * returns false for a null buffer or any write error, and deletes the file in that case so a
     * partial write is never taken for a cached copy.
     */
    public boolean writeFile(String fileName, byte[] buffer, Context context) {
        if (buffer == null) return false;
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(buffer);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            context.deleteFile(fileName);
            return false;
        }
    }

    /**
     * Opens the recorder with audio_shot_code, the same code the handler uses as a message type;
     * onActivityResult reads the recorded file path from that result.
     */
    private void shot_audio() throws Exception {
        try {
            Intent audioShot = new Intent(getActivity(), AudioShotActivity.class);
            startActivityForResult(audioShot, audio_shot_code);
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Fills user from the preferences file named by R.string.pubinfo. Every string key falls back
     * to an empty string and userno to 0, so later URL and JSON building never inserts "null".
     */
    private void getData() throws Exception {
        try {
            SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.pubinfo), Context.MODE_PRIVATE);
            int userno = sp.getInt(getString(R.string.userno), 0);
            // Each key is read twice, once for the null check and once for the value.
            String username = sp.getString(getString(R.string.username), null) == null ? "" : sp.getString(getString(R.string.username), null);
            String idcode = sp.getString(getString(R.string.idcode), null) == null ? "" : sp.getString(getString(R.string.idcode), null);
            String sex = sp.getString(getString(R.string.sex), null) == null ? "" : sp.getString(getString(R.string.sex), null);
            String cellphone = sp.getString(getString(R.string.cellphone), null) == null ? "" : sp.getString(getString(R.string.cellphone), null);
            String brief = sp.getString(getString(R.string.brief), null) == null ? "" : sp.getString(getString(R.string.brief), null);
            String verify_token = sp.getString(getString(R.string.verify_token), null) == null ? "" : sp.getString(getString(R.string.verify_token), null);
            String token_valid = sp.getString(getString(R.string.token_valid_time), null) == null ? "" : sp.getString(getString(R.string.token_valid_time), null);
            user.setUserno(userno);
            user.setUsername(username);
            user.setCellphone(cellphone);
            user.setIdcode(idcode);
            user.setSex(sex);
            user.setBrief(brief);
            user.setVerify_token(verify_token);
            user.setToken_valid_time(token_valid);
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            switch (requestCode) {
                case audio_req_code:
                    boolean bl1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (bl1) {
                        shot_audio();
                    } else {
                        showMsg("很遗憾你把麦克风权限禁用了。请务必开启相机、麦克风权限享受我们提供的服务吧。");
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } catch (Exception ex) {
            showMsg(ex.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == video_play) {
            try {
                // The random value fills the "r" field, making each delete request body distinct.
                double r = Math.random();
                StringBuffer params_sb = new StringBuffer();
                // Builds a delete request for the last played video name with the user's cellphone
                // and token; the values are concatenated as they are, so a quote in any of them
                // changes the JSON structure.
                params_sb.append("{").append("\"type\":\"lxhk\",")
                        .append("\"dealkind\":\"delfile\",")
                        .append("\"appflag\":\"android\",")
                        .append("\"logincellphone\":\"" + user.getCellphone() + "\",")
                        .append("\"filename\":\"" + androidtoJs.getFileName() + "\",")
                        .append("\"token\":\"" + user.getVerify_token() + "\",")
                        .append("\"r\":\"" + r + "\"")
                        .append("}");
                HttpFileUploadManager manager = new HttpFileUploadManager(TAG, new HttpFileUploadManager.CallBack() {
                    @Override
                    public void CallBack(ReturnResult retObj) {
                        try {
                            if (retObj == null) {
                                showMsg("服务器繁忙，请稍后重试！");
                            } else {
                                // Only a retcode of exactly 0 counts as success here; any other
                                // code shows the server message, while a null result shows the
                                // busy message.
                                if (retObj.getRetcode() != 0) {
                                    showMsg(retObj.getRetmsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                manager.execute(params_sb.toString());
            } catch (Exception ex) {
                showMsg(ex.getMessage());
            }
        } else if (requestCode == audio_shot_code) {
            try {
                // The recorder returns its file path under the "path" extra; a null data intent
                // throws, and the catch shows the exception message.
                String filePath = data.getStringExtra("path");
                FileInputStream fis = new FileInputStream(filePath);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int i;
                // Reads the whole recording into memory; the streams are closed only after the
                // loop, so a read error leaves the input stream open.
                while ((i = fis.read(b)) != -1) {
                    bos.write(b, 0, i);
                }
                bos.close();
                fis.close();
                byte[] buffer = bos.toByteArray();
                String base64 = Base64Encoder.encode(buffer);
                // The recording goes to the page's selectAudioCallBack as one Base64 string inside
                // a single quoted argument.
                String url = "javascript:selectAudioCallBack('" + base64 + "')";
                mainIndexWv.loadUrl(url);//执行js
            } catch (Exception ex) {
                showMsg(ex.getMessage());
            }

        }
    }

}
