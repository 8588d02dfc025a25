/*
 * A plain ViewPager subclass; the two-argument constructor is the one used when inflating from
 * XML.
 */
package com.quadaro.cpm.picturepreview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片预览的翻页控件
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
