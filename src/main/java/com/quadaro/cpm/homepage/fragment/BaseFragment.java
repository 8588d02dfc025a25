/*
 * Base for the tab fragments: it binds the host as a BottomListener on attach, inflates the
 * layout, runs initView, and offers toasts and one progress dialog. Errors in initView are logged
 * and toasted, and the inflated view is still returned.
 */
package com.quadaro.cpm.homepage.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quadaro.cpm.base.CLog;

public abstract class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    /**
     * 宿主界面，控制底部导航栏
     */
    protected BottomListener listener;
    private ProgressDialog progressDialog;

    public interface BottomListener {
        void bottomVisibility(int visibility);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BottomListener; otherwise this cast throws
        // ClassCastException.
        listener = (BottomListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager.
        View view = inflater.inflate(getLayoutId(), container, false);
        try {
            initView(view);
        } catch (Exception e) {
            CLog.e(TAG, e.getMessage());
            showMsg(e.getMessage());
        }
        return view;
    }

    protected abstract void initView(View view) throws Exception;

    protected abstract int getLayoutId();

    /**
     * 提示信息，页面的js线程也可调用
     */
    protected void showMsg(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void dialogShow(Context context, String msg) {
        // Only the latest dialog is kept, so dismiss closes that one; dismiss does nothing if none
        // was shown.
        progressDialog = ProgressDialog.show(context, null, msg);
    }

    protected void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
