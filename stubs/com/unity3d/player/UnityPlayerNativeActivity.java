// Stand-in for Unity's activity, which Unity supplies at run time: a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
