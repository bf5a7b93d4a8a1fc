/*
 * Adapts the generic event-handler callbacks for Wi-Fi scan events into two abstract hooks: a
 * successful result is unpacked into its scan results and scan time and handed to onWifiScan, and
 * an error is passed unchanged to onLocationFailure.
 */
package com.nornera.android.location.visits;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.EventHandler;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationError;

import java.util.Collection;

public abstract class BaseWifiScanHandler
	extends EventHandler<WifiScanResultsEvent>
{

	public BaseWifiScanHandler(LifecycleComponent tracker)
	{
		super(tracker);
	}

	@Override
	public void onResult(WifiScanResultsEvent event)
	{
		// The scan results may be null, so every onWifiScan implementation must handle a null
		// collection.
		onWifiScan(event.getWifiResults(), event.getScanTimeMillis());
	}

	@Override
	public void onError(LocationError event)
	{
		onLocationFailure(event);
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	public abstract void onWifiScan(@Nullable Collection<NetworkScanResult> wifiResults, long scanTimeInMilis);

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	public abstract void onLocationFailure(LocationError event);
}
