// Stand-in for the Weibo SDK's WbShareTransActivity: starts Weibo's share screen (package com.sina.weibo)
// for result with the message, then hands Weibo's answer to the WbShareHandler that shared.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WbShareTransActivity extends Activity {
    private static final int REQUEST_WEIBO_SHARE = 765;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
            intent.setPackage("com.sina.weibo");
            intent.putExtras(getIntent());
            startActivityForResult(intent, REQUEST_WEIBO_SHARE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WEIBO_SHARE) {
            WbShareHandler.onResult(resultCode, data);
            finish();
        }
    }
}
