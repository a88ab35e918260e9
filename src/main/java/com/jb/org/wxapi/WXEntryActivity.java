/*
 * Empty subclass; all callback handling is inherited from AbsWXCallbackActivity.
 */
package com.jb.org.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
