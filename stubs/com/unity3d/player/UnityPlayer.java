// Stand-in for the Unity engine's player (the engine is not on these machines): only the activity the game runs
// in, which the host (the Unity-host example, a test) sets.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
