// Stand-in for the QQ open SDK's AuthActivity (com.tencent.tauth.AuthActivity): a plain activity.
package com.tencent.tauth;

import android.app.Activity;

public class AuthActivity extends Activity {
}
