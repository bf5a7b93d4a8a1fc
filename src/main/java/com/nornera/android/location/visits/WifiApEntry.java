/*
 * Pairs an access point's MAC, held as a long parsed from its BSSID, with its SSID as the name.
 * The MAC is turned back into text on each read, so lowercase input comes out as uppercase
 * colon-separated hex.
 */
package com.nornera.android.location.visits;

public class WifiApEntry
{
	private long macValue;
	private String name;

	public WifiApEntry(NetworkScanResult accessPoint)
	{
		setFromAccessPoint(accessPoint);
	}

	public WifiApEntryProto.Entry toProto()
	{
		// The proto carries the formatted MAC string rather than the raw long.
		return WifiApEntryProto.Entry.newBuilder()
			.setMacAddress(getMacAddress())
			.setName(this.name)
			.build();
	}

	public void setValues(long mac, String name)
	{
		this.macValue = mac;
		this.name = name;
	}

	public void setFromAccessPoint(NetworkScanResult accessPoint)
	{
		long mac = WifiAccessPoint.MacAddress.parseMac(accessPoint.getBssid());
		setValues(mac, accessPoint.getSsid());
	}

	public String getMacAddress()
	{
		return WifiAccessPoint.MacAddress.formatMac(macValue);
	}

	public long getMacValue()
	{
		return macValue;
	}

	private String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return getMacAddress() + ": " + getName();
	}
}
