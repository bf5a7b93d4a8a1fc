/*
 * Flattens mobile cell readings into serializable maps keyed by short field names, one map per
 * cell, and can wrap a collection of them as a list under a single key.
 */
package com.nornera.android.location.visits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CellInfoMapper
{
	public static Map<String, Serializable> toMap(MobileNetworkInfo cellSignal)
	{
		Map<String, Serializable> mobileMap = new HashMap<>();
		mobileMap.put("cell_id", cellSignal.getCellId());
		mobileMap.put("area_code", cellSignal.getAreaCode());
		mobileMap.put("signal_strength", cellSignal.getSignalStrength());
		mobileMap.put("mnc", cellSignal.getMnc());
		mobileMap.put("mnn", cellSignal.getMnn());

		// Only type codes 1, 2 and 3 add a network_type entry; any other code leaves the key
		// absent.
		switch (cellSignal.getNetworkType())
		{
			case 1:
				mobileMap.put("network_type", "gsm");
				break;
			case 3:
				mobileMap.put("network_type", "wcdma");
				break;
			case 2:
				mobileMap.put("network_type", "lte");
				break;
		}
		return mobileMap;
	}

	public static Map<String, Serializable> toMapList(Collection<MobileNetworkInfo> cellSignals)
	{
		Map<String, Serializable> mobileMap = new HashMap<>();

		List<Map<String, Serializable>> mapList = new ArrayList<>(cellSignals.size());
		for (MobileNetworkInfo cellSignal : cellSignals)
		{
			mapList.add(CellInfoMapper.toMap(cellSignal));
		}
		// ArrayList is Serializable, so the cast holds; an empty collection gives an empty list.
		mobileMap.put("mobile_network_info", (Serializable) mapList);

		return mobileMap;
	}
}
