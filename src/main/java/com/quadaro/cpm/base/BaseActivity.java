/*
 * Base for the app's screens. onCreate installs the layout from getLayoutId before it calls
 * initView, so initView can look up its views. An exception from initView is only logged, and the
 * screen stays open with whatever was set up.
 */
package com.quadaro.cpm.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        try {
            initView();
        } catch (Exception e) {
            CLog.e(TAG, e.getMessage());
        }
    }

    /**
     * 初始化组件
     */
    protected abstract void initView() throws Exception;

    /**
     * 获取布局配置文件
     */
    protected abstract int getLayoutId();
}
