package com.quadaro.cpm.homepage.view;

import android.widget.PopupWindow;

/**
 * 选择区域的弹出窗口
 */
public class SelectAreaPop extends PopupWindow {
}
