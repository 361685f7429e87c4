/*
 * Shows one fixed line telling the user that the operation timed out and to enter again. It builds
 * the view in code, with no layout file.
 */
package com.welmenix.pbpspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 操作超时说明页
 */
public class OverTimeReasonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("操作超时，请重新进入");
        setContentView(textView);
    }
}
