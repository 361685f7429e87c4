/*
 * Bridges to and from the mobile-banking app. Started with a "Url" extra, it opens that URL with
 * ACTION_VIEW, sets result code 111 and closes. Opened again through a VIEW link, it saves the
 * link's payResult in the spInfo preferences under bocmobileResult and closes.
 */
package com.welmenix.pbpspay.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.welmenix.pbpspay.R;
import com.welmenix.pbpspay.base.presenter.PayWalletView;
import com.welmenix.pbpspay.log.LogUtil;
import com.welmenix.pbpspay.util.SpUtil;

/**
 * 用于处理手机银行支付的情况
 */
public class PayBocMobActivity extends BaseActivity {

    @Override
    protected PayWalletView createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        getTitleBar().setTitleText("党费交纳");
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            //手机银行返回：Y成功 N失败 U未明
            String link = intent.getDataString();
            LogUtil.log("bocmobile success===" + link);
            // A link with ?payResult=Y stores "Y"; a link without the parameter stores null.
            String result = Uri.parse(link).getQueryParameter("payResult");
            SpUtil.putString(this, "spInfo", "bocmobileResult", result);
            finish();
        } else {
            String urlStr = intent.getStringExtra("Url");
            if (urlStr != null && !urlStr.isEmpty()) {
                LogUtil.log("bocmobile URL===" + urlStr);
                //启动手机银行
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
                } catch (ActivityNotFoundException e) {
                    showToast("APP未安装");
                }
                // The result is set whether or not an app was found for the URL.
                setResult(111);
            }
            // Also finishes when Url is missing or empty, and then sets no result.
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void setLayout() {
        setContentLayout(R.layout.activity_pay_bocmoblie);
    }
}
