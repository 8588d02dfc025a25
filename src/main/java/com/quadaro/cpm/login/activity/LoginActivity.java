/*
 * Sends the cellphone and password as a form post through HttpManager. Then, on the main thread,
 * it checks the ReturnResult and copies the user fields from data into the pubinfo preferences,
 * where Html5Activity later reads the token and cellphone. Only a fully successful parse commits
 * the preferences and opens MainActivity.
 */
package com.quadaro.cpm.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quadaro.cpm.R;
import com.quadaro.cpm.base.BaseActivity;
import com.quadaro.cpm.base.HttpManager;
import com.quadaro.cpm.base.ReturnResult;
import com.quadaro.cpm.base.UitlBase;
import com.quadaro.cpm.homepage.activity.MainActivity;

/**
 * 登录：手机号和密码，成功后把用户存入pubinfo并打开主界面
 */
public class LoginActivity extends BaseActivity {
    private EditText etCellphone, etPassword;

    @Override
    protected void initView() throws Exception {
        etCellphone = findViewById(R.id.et_cellphone);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The cellphone is trimmed, while the password is sent exactly as typed.
        StringBuffer strurl = new StringBuffer();
        strurl.append("type=login&dealkind=login");
        strurl.append("&cellphone=" + etCellphone.getText().toString().trim());
        strurl.append("&password=" + etPassword.getText().toString());
        // Each click makes a new HttpManager, since an AsyncTask can run only once.
        HttpManager manager = new HttpManager(TAG, new HttpManager.CallBack() {
            @Override
            public void CallBack(String result) {
                try {
                    // null means the request itself failed, so there is no JSON to parse.
                    if (null == result) {
                        showMsg("服务器繁忙，请稍后重试！");
                        return;
                    }
                    ReturnResult response = UitlBase.jsonToObject(result, ReturnResult.class);
                    if (response.getRetcode() < 0) {
                        showMsg(response.getRetmsg());
                        return;
                    }
                    // data arrives as a generic Gson map; turning it into a JsonObject allows
                    // typed reads by key.
                    JsonObject data = UitlBase.ObjectToObject(response.getData(), JsonObject.class);
                    SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pubinfo), Context.MODE_PRIVATE).edit();
                    // Each preference key is also the JSON member name, both taken from the same
                    // string resource. A missing or null member throws here, and the catch shows
                    // its message with nothing committed.
                    editor.putInt(getString(R.string.userno), data.get(getString(R.string.userno)).getAsInt());
                    editor.putInt(getString(R.string.jgid), data.get(getString(R.string.jgid)).getAsInt());
                    int[] keys = {R.string.username, R.string.idcode, R.string.sex, R.string.cellphone, R.string.brief, R.string.verify_token, R.string.token_valid_time};
                    for (int key : keys) {
                        editor.putString(getString(key), data.get(getString(key)).getAsString());
                    }
                    // commit writes synchronously, so the values are stored before the next screen
                    // starts.
                    editor.commit();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // finish drops the login screen from the back stack.
                    finish();
                } catch (Exception e) {
                    showMsg(e.getMessage());
                }
            }
        });
        manager.execute(strurl.toString());
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
}
