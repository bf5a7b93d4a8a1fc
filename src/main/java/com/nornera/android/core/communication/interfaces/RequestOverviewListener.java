/*
 * A single-method callback that receives each RequestOverview along with a Context to act in.
 */
package com.nornera.android.core.communication.interfaces;

import android.content.Context;

import com.nornera.android.core.communication.RequestOverview;

/**
 * Told about every request a requestor has performed, whether it succeeded or not.
 */
public interface RequestOverviewListener
{
    void handleRequestOverview(Context context, RequestOverview requestOverview);
}
