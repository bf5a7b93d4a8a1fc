// Stand-in for the Unity engine's player class: just the current activity that the bridges run on.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
