/*
 * Bridges to an external wallet app. Launched with a Url extra, it opens that address with
 * ACTION_VIEW and finishes with result code 111. When the wallet returns through an ACTION_VIEW
 * link, it saves the procSts query parameter and sends a PayUniWalletReturn broadcast. All work
 * happens in initView, which finishes the activity on each path where the intent is present.
 */
package com.welmenix.pbpspay.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.welmenix.pbpspay.R;
import com.welmenix.pbpspay.base.presenter.PayWalletView;
import com.welmenix.pbpspay.log.LogUtil;
import com.welmenix.pbpspay.util.SpUtil;
import com.welmenix.pbpspay.util.StringUtils;

/**
 * 用于处理UniWallet支付的情况
 */
public class PayUniWalletActivity extends BaseActivity {

    @Override
    protected PayWalletView createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        getTitleBar().setTitleText("党费交纳");
        Intent intent = getIntent();
        if(intent != null) {
            String title = intent.getStringExtra("title");
			 //判断title，若title为null，弃之不用
			if(StringUtils.isNotEmpty(title)) {
				getTitleBar().setTitleText(title);
			}
            String action = intent.getAction();
            LogUtil.log("X1 action===" + action);
            // A view intent means the wallet has sent the user back through a link; procSts is
            // saved before the broadcast is sent.
            if (Intent.ACTION_VIEW.equals(action)) {
                String link = intent.getDataString();
                LogUtil.log("X1 success===" + link);
                Uri uri = Uri.parse(link);
                // Null when the link lacks the parameter, and saved as is.
                String procSts = uri.getQueryParameter("procSts");
                SpUtil.saveProcSts(this , procSts);
                Intent v_intent = new Intent();
                v_intent.setAction("PayUniWalletReturn");
                sendBroadcast(v_intent);
                finish();
            } else {
			
                String urlStr = intent.getStringExtra("Url");
                if (urlStr != null && !urlStr.isEmpty()) {
                    LogUtil.log("X1 URL===" + urlStr);
                    Uri uri = Uri.parse(urlStr);
                    //启动第三方 UniWallet 应用
                    Intent v_intent = new Intent(Intent.ACTION_VIEW);
                    v_intent.setData(uri);
                    try {
                        startActivity(v_intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("APP未安装");
                    }
                    // Result 111 is set whether or not the wallet app could be opened.
                    setResult(111);
                    finish();
                } else {
                    // Without a Url extra the activity closes with no result set.
                    finish();
                }
            }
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
