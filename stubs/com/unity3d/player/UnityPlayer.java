// Stand-in for Unity's player class, which Unity supplies at run time; only what the plug-in calls.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** Unity sets this to its running activity. */
    public static Activity currentActivity;
}
