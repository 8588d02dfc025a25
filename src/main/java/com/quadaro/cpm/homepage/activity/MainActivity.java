/*
 * Hosts three tab fragments in main_fl, plus the bottom bar that fragments can hide or show. Each
 * fragment is created once and afterwards only hidden or shown, so its state survives tab
 * switches. tabs[i] drives fragments[i], so both arrays must stay in the same order.
 */
package com.quadaro.cpm.homepage.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quadaro.cpm.R;
import com.quadaro.cpm.base.BaseActivity;
import com.quadaro.cpm.homepage.fragment.ApplicationFragment;
import com.quadaro.cpm.homepage.fragment.BaseFragment;
import com.quadaro.cpm.homepage.fragment.IndexFragment;
import com.quadaro.cpm.homepage.fragment.MyFragment;

/**
 * 主界面：首页、应用、我的三个页签
 */
public class MainActivity extends BaseActivity implements BaseFragment.BottomListener {
    private Fragment[] fragments = {new IndexFragment(), new ApplicationFragment(), new MyFragment()};
    private TextView[] tabs;
    private View mainBottom;
    /**
     * -1 means no tab is shown yet, so the first selectTab has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void initView() throws Exception {
        mainBottom = findViewById(R.id.main_bottom);
        tabs = new TextView[]{findViewById(R.id.tab_index), findViewById(R.id.tab_application), findViewById(R.id.tab_my)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(0);
    }

    /**
     * Selecting the tab already shown hides and reshows it in one transaction, which leaves it
     * shown.
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.main_fl, fragments[index]);
        }
        // commitNow applies the change at once, so isAdded and isHidden are current when this
        // returns.
        transaction.commitNow();
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    /**
     * 底部导航栏的显示与隐藏，页面的js线程也可调用
     */
    @Override
    public void bottomVisibility(final int visibility) {
        // visibility takes View constants such as View.GONE; the change is posted because views
        // may only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainBottom.setVisibility(visibility);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
