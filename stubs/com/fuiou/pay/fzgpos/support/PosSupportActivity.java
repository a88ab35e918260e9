// Stand-in for the Fuiou L3 payment app's request activity (a device's app, not to be had here).
package com.fuiou.pay.fzgpos.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Answers the request it is started with: OK with the request's extras, or canceled with a reason
 * when the request names no transaction.
 */
public class PosSupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (TextUtils.isEmpty(request.getStringExtra("transName"))) {
            setResult(RESULT_CANCELED, new Intent().putExtra("reason", "transName is missing"));
        } else {
            setResult(RESULT_OK, new Intent().putExtras(request));
        }
        finish();
    }
}
