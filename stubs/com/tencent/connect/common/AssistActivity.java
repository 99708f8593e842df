// Stand-in for the QQ open SDK's AssistActivity (com.tencent.connect.common.AssistActivity): a plain activity.
package com.tencent.connect.common;

import android.app.Activity;

public class AssistActivity extends Activity {
}
