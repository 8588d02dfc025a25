/*
 * Shows the logged-in user's phone and name from shared preferences together with the installed
 * version. It also offers links to two SecretActivity pages, a server HTML list page, an update
 * check and sign-out. initView reads the user first, then starts a version request whose callback
 * stores the server version in appVersion and reveals the update icon when it is higher than the
 * installed one. The update item compares the same two fields, asks for storage permission and
 * downloads the APK, with onRequestPermissionsResult continuing the download when permission is
 * granted later. Sign-out posts a logout request and returns to LoginActivity on success.
 */
package com.quadaro.cpm.homepage.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadaro.cpm.R;
import com.quadaro.cpm.base.CLog;
import com.quadaro.cpm.base.HttpFileUploadManager;
import com.quadaro.cpm.base.HttpManager;
import com.quadaro.cpm.base.ReturnResult;
import com.quadaro.cpm.base.UitlBase;
import com.quadaro.cpm.homepage.activity.Html5Activity;
import com.quadaro.cpm.homepage.view.SelectAreaPop;
import com.quadaro.cpm.login.activity.LoginActivity;
import com.quadaro.cpm.login.bean.Cpm_User;
import com.quadaro.cpm.my.activity.SecretActivity;
import com.quadaro.cpm.updapk.DownloadAppUtils;
import com.quadaro.cpm.updapk.UpdateAppUtil;

public class MyFragment extends BaseFragment {
    private Cpm_User user = new Cpm_User();
    private TextView mAppversion;
    private ImageView mAppupdicon;
    private LinearLayout ll_yszc,ll_yhxy,ll_jg,ll_jcgx;
    /**
     * Server version; it stays 0 until the getAppVersion callback sets it, so a click on the
     * update item before then reports that the app is current.
     */
    private int appVersion = 0;//最新版本
    /**
     * Installed version from UpdateAppUtil, also shown as the last part of the version label.
     */
    private int appVersionApk = 0;//本地版本
    private SelectAreaPop selectAreaPop = null;

    @Override
    protected void initView(View view) throws Exception {
        // getData must run first because the labels and both requests use the token, phone and
        // name it loads.
        getData();
        TextView tv_cellphone = view.findViewById(R.id.tv_cellphone);
        TextView tv_name = view.findViewById(R.id.tv_name);
        mAppversion = view.findViewById(R.id.appversion);
        mAppupdicon = view.findViewById(R.id.appupdicon);
        Button btn_sign_out = view.findViewById(R.id.btn_sign_out);
        btn_sign_out.setOnClickListener(btn_sign_outlistener);
        appVersionApk = UpdateAppUtil.getAPPLocalVersion(getContext());
        // This call only starts the request; appVersion is filled in its callback, not by the time
        // the next line runs.
        getAppVersion();
        // The label always reads 1.0. followed by the installed version number, so 7 gives
        // 当前版本1.0.7.
        mAppversion.setText("当前版本1.0."+appVersionApk);
        tv_cellphone.setText("手机号："+user.getCellphone());
        tv_name.setText("姓    名："+user.getUsername());
        ll_yszc = view.findViewById(R.id.ll_yszc);
        ll_yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SecretActivity.class);
                // pageflag selects which page SecretActivity shows: yszc here, and yhxy for the
                // next item.
                intent.putExtra("pageflag","yszc");
                startActivity(intent);
            }
        });
        ll_yhxy = view.findViewById(R.id.ll_yhxy);
        ll_yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SecretActivity.class);
                intent.putExtra("pageflag","yhxy");
                startActivity(intent);
            }
        });
        ll_jg = view.findViewById(R.id.ll_jg);
        ll_jg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Html5Activity.class);
                // Html5Activity receives the full page address under the refresh_Url extra.
                intent.putExtra("refresh_Url",UitlBase.SERVER_URL + "SHERP_SQCLOUDWEB/register/jg_list.html");
                startActivity(intent);
            }
        });
        ll_jcgx = view.findViewById(R.id.ll_jcgx);
        ll_jcgx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // For example, installed 3 and server 5 opens the update dialog, while a
                    // server version of 3 or the initial 0 shows the already-latest message.
                    if (appVersion > appVersionApk) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("更新");
                        builder.setMessage("发现新版本是否立即更新？");
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.common_certain),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                                            String[] permissions=new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                            // When requestPermission returns true, the download
                                            // starts at once. Otherwise the permission result is
                                            // expected in onRequestPermissionsResult under
                                            // REQUEST_PERMISSION_CODE, which starts the same
                                            // download when access is granted.
                                            if (UitlBase.requestPermission(getActivity(), MyFragment.this,
                                                    permissions, REQUEST_PERMISSION_CODE)) {
                                                DownloadAppUtils.downloadForAutoInstall(getContext(),UitlBase.SERVER_URL + "SHERP_SQCLOUDWEB/supfeelcpm-1.0.0.apk",
                                                        "supfeelcpm-1.0.0.apk", "更新demo");
                                            }

                                        } catch (Exception e) {
                                            showMsg(e.getMessage());
                                        }
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.common_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setIcon(R.mipmap.public_help);
                        AlertDialog dialog = builder.create();
                        // Back still cancels the dialog because setCancelable(true), but touches
                        // outside it do not.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        showMsg("当前版本已经是最新版本！");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 退出登录按钮监听
     */
    private View.OnClickListener btn_sign_outlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sign-out asks for confirmation first. Only the positive button calls exitView, and
            // any exception it throws is shown as a message.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("退出");
                builder.setMessage("您确认要退出登录吗？");
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.common_certain),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    exitView();
                                } catch (Exception e) {
                                    showMsg(e.getMessage());
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setIcon(R.mipmap.public_help);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
                CLog.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * 获取数据
     */
    private void getData() throws Exception {
        try {
            // Reads the pubinfo preferences file. A missing userno becomes 0 and missing strings
            // become empty strings, so no setter receives null. Any failure is rethrown with only
            // its message, which initView lets propagate to its caller.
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
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 登出
     */
    public void exitView() throws Exception {
        try {
            StringBuffer strurl = new StringBuffer();
            // The logout request is a form-style query string:
            // type=login&dealkind=logouttokenverify, followed by verify_token and cellphone
            // appended as they are stored, without encoding.
            strurl.append("type=login&dealkind=logouttokenverify");
            strurl.append("&verify_token=" + user.getVerify_token());
            strurl.append("&cellphone=" + user.getCellphone());
            HttpManager manager = new HttpManager(TAG, new HttpManager.CallBack() {
                @Override
                public void CallBack(String result) {
                    try {
                        // A null result counts as a failed request and shows the busy message.
                        // Retcode 0 means logged out, so LoginActivity is started and the host
                        // activity finished; any other code shows the server's retmsg.
                        if (null == result) {
                            showMsg("服务器繁忙，请稍后重试！");
                            return;
                        } else {
                            ReturnResult response = UitlBase.jsonToObject(result, ReturnResult.class);
                            if (response.getRetcode() == 0) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                showMsg(response.getRetmsg());
                            }
                        }
                    } catch (Exception e) {
                        showMsg(e.getMessage());
                    }
                }
            });
            // Errors inside the callback are shown as messages. Only failures while building or
            // starting the request reach the catch below, where they are rethrown with their
            // message.
            manager.execute(strurl.toString());
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 获取最新APP的版本号
     */
    public void getAppVersion() throws Exception {
        try {
            StringBuffer strurl = new StringBuffer();
            //MainJsonAction.action
            strurl.append("{\"type\":\"main\",\"dealkind\":\"getversion\",\"token\":\""+user.getVerify_token()+"\"}");
            HttpFileUploadManager manager = new HttpFileUploadManager(TAG, new HttpFileUploadManager.CallBack() {
                @Override
                public void CallBack(ReturnResult response) {
                    try {
                        if (null == response) {
                            showMsg("服务器繁忙，请稍后重试！");
                        } else {
                            // Any retcode of 0 or more counts as success here, whereas exitView
                            // accepts only 0. The data is converted to a JsonObject and its
                            // versionno is read as an int. If versionno is missing, get returns
                            // null and the resulting exception is only printed, leaving appVersion
                            // unchanged.
                            if (0 <= response.getRetcode()) {
                                JsonObject jsonObject = UitlBase.ObjectToObject(response.getData(), JsonObject.class);
                                appVersion = jsonObject.get("versionno").getAsInt();
                                if (appVersion > appVersionApk) {
                                    // The icon is only ever made visible here; nothing in this
                                    // class hides it again.
                                    mAppupdicon.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showMsg(response.getRetmsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            manager.setAction("SHERP_SQCLOUDWEB/mainjson/MainJsonAction.action");
            manager.execute(strurl.toString());
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    /**
     * 申请系统授权回调函数
     */
    private static final int REQUEST_PERMISSION_CODE=12;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Results for other request codes go to the superclass. Only code 12, passed by the
            // update dialog's permission request, is handled here.
            if(requestCode!=REQUEST_PERMISSION_CODE){
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                return;
            }
            // Only the first result decides, and it belongs to read storage in the order the
            // dialog requested. An empty result array throws, and the catch shows the exception
            // message.
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                DownloadAppUtils.downloadForAutoInstall(getContext(),UitlBase.SERVER_URL + "SHERP_SQCLOUDWEB/supfeelcpm-1.0.0.apk",
                        "app-shwzc-1.0.0.apk", "更新demo");
            }else{
                showMsg("很遗憾存储权限被禁用了。不能更新！");
            }
        } catch (Exception e) {
            showMsg(e.getMessage());
        }
    }
    @Override
    protected int getLayoutId() {
        // This layout must provide the ids looked up in initView, such as tv_cellphone,
        // appversion, appupdicon, btn_sign_out and the four ll_ items.
        return R.layout.fragment_my;
    }
}
