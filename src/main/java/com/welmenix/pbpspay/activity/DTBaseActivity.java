/*
 * Creates the presenter before BaseActivity's onCreate runs its init steps, so initView and
 * initData can already use it.
 */
package com.welmenix.pbpspay.activity;

import android.os.Bundle;

/**
 * 带presenter的页面
 */
public abstract class DTBaseActivity<V, P> extends BaseActivity {
    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected abstract P createPresenter();
}
