/*
 * Pages through the image URLs passed in the "urls" intent extra and shows a "current/total"
 * counter. onCreate loads the stored user profile, then looks up the pager and counter views, then
 * builds the adapter and listener. initData must run after initView because it uses both views.
 * currentPosition is shared between the first display and the page-change listener, which keeps
 * the counter in step with swipes.
 */
package com.quadaro.cpm.picturepreview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quadaro.cpm.R;
import com.quadaro.cpm.login.bean.Cpm_User;

import java.util.List;

public class PhotoViewActivity extends AppCompatActivity implements View.OnClickListener{
    public static final String TAG = "PhotoViewActivity";
    /**
     * Taken from the intent in initData; its size is the counter's total.
     */
    private List<String> Urls;
    private MyImageAdapter adapter;
    /**
     * Filled by getData from shared preferences.
     */
    private Cpm_User user=new Cpm_User();
    /**
     * 当前显示的图片位置
     */
    private int currentPosition;
    private TextView mTvImageCount;
    private PhotoViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        //初始化数据
        getData();
        initView();
        initData();
    }

    private void initView() {
        mViewPager = this.findViewById(R.id.view_pager_photo);
        mTvImageCount = this.findViewById(R.id.tv_image_count);
    }

    private void initData() {
        Intent intent = getIntent();
        // The caller must supply this extra, because Urls.size() is called on it directly below.
        Urls = intent.getStringArrayListExtra("urls");
        adapter = new MyImageAdapter(Urls,PhotoViewActivity.this);
        mViewPager.setAdapter(adapter);
        // currentPosition has not been assigned yet, so it holds its default 0 and the first image
        // is shown; false skips the scroll animation.
        mViewPager.setCurrentItem(currentPosition, false);
        // The counter is 1-based: position 0 of 5 images shows "1/5". The int addition runs before
        // the string concatenation because evaluation goes left to right.
        mTvImageCount.setText(currentPosition+1 + "/" + Urls.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Stored so that the counter and any later reads match the page the user swiped
                // to.
                currentPosition = position;
                mTvImageCount.setText(currentPosition+1 + "/" + Urls.size());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }
    /**
     * Same read as elsewhere: missing strings become "" and a missing userno becomes 0. A failure
     * is printed, and the user keeps the values it already had.
     */
    private void getData() {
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
             e.printStackTrace();
        }
    }



}
