package com.nornera.android.location.visits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class model for wifi scans results.
 */
public class WifiScan
{

	private final long timestamp;

	private final WifiAccessPoint[] accessPoints;

	private WifiScan(long timestamp, WifiAccessPoint[] accessPoints)
	{
		this.timestamp = timestamp;
		this.accessPoints = accessPoints;
	}

	/**
	 * Constructs a {@link WifiScan} instance from a collection of access points
	 * and a scan timestamp. The access points are sorted by their MAC value.
	 * @param accessPoints scanned APs.
	 * @param timestamp wifi scan timestamp.
	 * @return a models instance with the scan results.
	 */
	public static WifiScan fromScan(Collection<NetworkScanResult> accessPoints, long timestamp) {
		// The array is sized from size() and filled in iteration order; an empty collection yields
		// a scan with no access points.
		WifiAccessPoint[] list = new WifiAccessPoint[accessPoints.size()];
		int i = 0;
		for (NetworkScanResult result : accessPoints) {
			list[i++] = WifiAccessPoint.fromAccessPoint(result);
		}

		// Sorting uses the MAC ordering of WifiAccessPoint, so toProto, toMap and toString list
		// access points by ascending MAC. Object sorting is stable, so equal MACs keep their scan
		// order.
		Arrays.sort(list);
		return new WifiScan(timestamp, list);
	}

	public ConnectionEventProto.WifiScan toProto()
	{
		List<ConnectionEventProto.WifiAccessPoint> entries = new ArrayList<>(accessPoints.length);
		for (WifiAccessPoint entry : accessPoints)
		{
			entries.add(entry.toProto());
		}

		return ConnectionEventProto.WifiScan.newBuilder()
			.setTimestamp(timestamp)
			.addAllAccessPoints(entries)
			.build();
	}

	public Map<String, Serializable> toMap()
	{
		Map<String, Serializable> scanMap = new HashMap<>();

		List<Map<String, Serializable>> aps = new ArrayList<>(accessPoints.length);
		for (WifiAccessPoint ap : accessPoints)
		{
			aps.add(ap.toMap());
		}

		// Keys are "ts" for the scan time and "aps" for a list of per-AP maps holding "mac" and
		// "level".
		scanMap.put("ts", timestamp);
		scanMap.put("aps", (Serializable)aps);
		return scanMap;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("WifiScan with " + accessPoints.length + " apps in " + timestamp + " ms:\n");
		for (WifiAccessPoint frame : accessPoints)
		{
			sb.append(frame.toString());
			sb.append('\n');
		}

		return sb.toString();
	}
}
