// Stand-in for the GHome SDK's WeChat sign-in entry activity: a plain activity that keeps the
// newest intent from WeChat as its own.
package com.ghome.sdk.common;

import android.app.Activity;
import android.content.Intent;

public class GHomeWXEntryActivity extends Activity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
