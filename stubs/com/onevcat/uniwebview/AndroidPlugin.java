// Stand-in for UniWebView's AndroidPlugin activity: the Unity activity, nothing more.
package com.onevcat.uniwebview;

import com.unity3d.player.UnityPlayerActivity;

public class AndroidPlugin extends UnityPlayerActivity {
}
