/*
 * Declares the pay entry activity, whose behaviour is all inherited from GHomeWXPayActivity.
 */
package com.nornetia.DEVINE.guopan.wxapi;

import com.ghome.sdk.common.GHomeWXPayActivity;

public class WXPayEntryActivity extends GHomeWXPayActivity {
}
