/*
 * Base screen that runs a fixed start-up sequence from onCreate: initIntent, initParams,
 * setLayout, initView, initData, where the first two are optional. setLayout is expected to call
 * setContentLayout. That method puts the page into the content area under a shared title bar and
 * wires the bar's left button to back; getTitleBar returns null until then. Subclasses also get
 * helpers for toasts, the storage-permission message and H5 URLs.
 */
package com.welmenix.pbpspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmenix.pbpspay.R;
import com.welmenix.pbpspay.common.AppConfig;

/**
 * 页面模板：initIntent -> initParams -> setLayout -> initView -> initData
 */
public abstract class BaseActivity extends Activity {
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        initParams();
        // setLayout must come before initView, because the views and the title bar only exist once
        // the layout is set.
        setLayout();
        initView();
        initData();
    }

    protected abstract Object createPresenter();

    protected void initIntent() {
    }

    protected void initParams() {
    }

    public abstract void setLayout();

    public abstract void initView();

    public abstract void initData();

    /**
     * 在标题栏下方加载页面内容
     */
    protected void setContentLayout(int layoutId) {
        setContentView(R.layout.layout_title_bar);
        // Inflates with layout_content as the parent and attaches to it, so the page's root
        // becomes a child of that container.
        getLayoutInflater().inflate(layoutId, findViewById(R.id.layout_content));
        titleBar = new TitleBar(findViewById(R.id.title_text), findViewById(R.id.title_left));
        titleBar.getLeftBtn().setOnClickListener(v -> onBackPressed());
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void checkStoragePermissionDenied(String msg) {
        showToast(msg);
    }

    protected String buildH5Url(String path) {
        // Plain concatenation, so path needs its own leading slash; for example, "/pay" gives
        // H5_BASE_URL followed by "/pay".
        return AppConfig.H5_BASE_URL + path;
    }

    public static class TitleBar {
        private final TextView titleText;
        private final View leftBtn;

        TitleBar(TextView titleText, View leftBtn) {
            this.titleText = titleText;
            this.leftBtn = leftBtn;
        }

        public void setTitleText(String text) {
            titleText.setText(text);
        }

        public View getLeftBtn() {
            return leftBtn;
        }
    }
}
