/*
 * A broadcast receiver declared in the manifest whose onReceive returns at once, so every
 * broadcast delivered to it is ignored.
 */
package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver notification ads need declared in the app's manifest. It acts on no broadcast yet.
 */
public class AdReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
