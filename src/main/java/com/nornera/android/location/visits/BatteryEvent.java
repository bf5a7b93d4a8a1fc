/*
 * Holds one battery snapshot, made of optional battery info, a battery state code and a power
 * connection code, and renders it as a protobuf message, a serializable map or a debug string. The
 * codes are set through chained setters after construction. Only state 1 (low), state 2 (okay),
 * connection 3 (connected) and connection 4 (disconnected) are translated, so any other value,
 * including the default 0, is left out of both the proto and the map. The creation time is kept
 * but plays no part in equality.
 */
package com.nornera.android.location.visits;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.Event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BatteryEvent
	implements Event
{

	@VisibleForTesting
	int powerConnection;

	@VisibleForTesting
	int batteryState;

	@VisibleForTesting
	BatteryInfo batteryInfo;

	private long timestamp;

	public BatteryEvent(BatteryInfo batteryInfo)
	{
		this.batteryInfo = batteryInfo;
		// Captured once at construction; equals and hashCode ignore it, so two snapshots with the
		// same values taken at different times compare equal.
		this.timestamp = System.currentTimeMillis();
	}

	public ConnectionEventProto.BatteryEvent toProto()
	{
		ConnectionEventProto.BatteryEvent.Builder builder = ConnectionEventProto.BatteryEvent.newBuilder();

		if(batteryInfo != null)
		{
			builder.setBatteryInfo(batteryInfo.toProto());
		}

		switch (batteryState)
		{
			case 2:
				builder.setBatteryState(ConnectionEventProto.BatteryEvent.BatteryState.BATTERY_OKAY);
				break;
			case 1:
				builder.setBatteryState(ConnectionEventProto.BatteryEvent.BatteryState.BATTERY_LOW);
				break;
		}

		switch (powerConnection)
		{
			case 3:
				builder.setPowerConnection(ConnectionEventProto.BatteryEvent.PowerConnection.POWER_CONNECTED);
				break;
			case 4:
				builder.setPowerConnection(ConnectionEventProto.BatteryEvent.PowerConnection.POWER_DISCONNECTED);
				break;
		}

		return builder.build();
	}

	public Map<String, Serializable> toMap()
	{
		Map<String, Serializable> batteryMap = new HashMap<>();

		if(batteryInfo != null)
		{
			// The info map is copied into a HashMap so the stored value is Serializable, as the
			// map's value type requires.
			batteryMap.put("battery_info", new HashMap<>(batteryInfo.toMap()));
		}

		switch (batteryState)
		{
			case 2:
				batteryMap.put("battery_state", "ok");
				break;
			case 1:
				batteryMap.put("battery_state", "low");
				break;
		}

		switch (powerConnection)
		{
			case 3:
				batteryMap.put("power_connected", "connected");
				break;
			case 4:
				batteryMap.put("power_connected", "disconnected");
				break;
		}

		return batteryMap;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		BatteryEvent that = (BatteryEvent) o;

		if (powerConnection != that.powerConnection)
		{
			return false;
		}
		if (batteryState != that.batteryState)
		{
			return false;
		}
		// Battery info counts in equality only after both codes match, and two null infos are
		// equal.
		return batteryInfo != null ? batteryInfo.equals(that.batteryInfo) : that.batteryInfo == null;

	}

	@Override
	public int hashCode()
	{
		int result = batteryInfo != null ? batteryInfo.hashCode() : 0;
		result = 31 * result + powerConnection;
		result = 31 * result + batteryState;
		return result;
	}

	@Override
	public String toString()
	{
		return "BatteryEvent{" +
				"batteryInfo=" + (batteryInfo != null ? batteryInfo.toString() : "null") +
				", batteryConnection=" + powerConnectionName() +
				", batteryState=" + batteryStateName() +
				'}';
	}

	private String batteryStateName()
	{
		// Unknown codes give an empty name, which matches how toProto and toMap leave them out.
		return batteryState == 1 ? "BATTERY_LOW" : batteryState == 2 ? "BATTERY_OKAY" : "";
	}

	private String powerConnectionName()
	{
		return powerConnection == 3 ? "POWER_CONNECTED" : powerConnection == 4 ? "POWER_DISCONNECTED" : "";
	}

	/**
	 * Returns this so calls chain, e.g. new
	 * BatteryEvent(info).setBatteryState(1).setPowerConnection(3).
	 */
	public BatteryEvent setBatteryState(int batteryState)
	{
		this.batteryState = batteryState;
		return this;
	}

	public BatteryEvent setPowerConnection(int powerConnection)
	{
		this.powerConnection = powerConnection;
		return this;
	}

	public long getTimestamp()
	{
		return timestamp;
	}
}
