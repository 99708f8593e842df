// Stand-in for the GHome SDK's WeChat pay entry activity: a plain activity.
package com.ghome.sdk.common;

import android.app.Activity;

public class GHomeWXPayActivity extends Activity {
}
