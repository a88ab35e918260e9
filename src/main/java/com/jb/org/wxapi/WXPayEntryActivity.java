/*
 * Empty subclass; payment-result handling comes entirely from AbsWXPayCallbackActivity.
 */
package com.jb.org.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
