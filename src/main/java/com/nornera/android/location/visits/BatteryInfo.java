/*
 * Value holder for one battery charge reading, exported either as a protobuf message or as a map
 * with a single level entry.
 */
package com.nornera.android.location.visits;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The battery's charge at one moment.
 */
public class BatteryInfo
{
	private final int level;

	/**
	 * @param level the charge in percent, 0 to 100.
	 */
	public BatteryInfo(int level)
	{
		this.level = level;
	}

	public ConnectionEventProto.BatteryInfo toProto()
	{
		return ConnectionEventProto.BatteryInfo.newBuilder()
			.setLevel(level)
			.build();
	}

	public Map<String, Serializable> toMap()
	{
		Map<String, Serializable> infoMap = new HashMap<>();
		// The int is boxed to Integer, which is Serializable.
		infoMap.put("level", level);
		return infoMap;
	}

	@Override
	public boolean equals(Object o)
	{
		return this == o || (o != null && getClass() == o.getClass() && level == ((BatteryInfo) o).level);
	}

	@Override
	public int hashCode()
	{
		// The level itself serves as the hash, which stays consistent with equals.
		return level;
	}

	@Override
	public String toString()
	{
		return "BatteryInfo{level=" + level + '}';
	}
}
