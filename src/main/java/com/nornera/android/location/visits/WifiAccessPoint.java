/*
 * Compact access point record that stores the BSSID as a 48-bit long plus a signal level, with
 * helpers that convert between that long and colon-separated hex text. Ordering, equality and
 * hashing all depend only on the MAC value, so two readings of one access point with different
 * levels count as equal.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class WifiAccessPoint implements Comparable
{
	static class MacAddress
	{
		/**
		 * Writes the low six bytes, highest first, as uppercase hex pairs joined by colons, e.g.
		 * 0xA0B1C2D3E4F5 gives "A0:B1:C2:D3:E4:F5"; bits above 48 are ignored.
		 */
		static String formatMac(long macAddress)
		{
			StringBuilder sb = new StringBuilder();
			int shift = 40;
			while (shift >= 0)
			{
				sb.append(String.format("%02X", (macAddress >> shift) & 0xFF));
				shift -= 8;
				if (shift >= 0)
				{
					sb.append(':');
				}
			}

			return sb.toString();
		}

		static long parseMac(String macString)
		{
			long result = 0;
			// A string shorter than six characters yields 0.
			if (macString.length() >= 6)
			{
				for (int i = 0; i < 6; ++i)
				{
					// Reads the pair at positions i*3 and i*3+1, skipping the separator
					// characters, e.g. "a0:b1:c2:d3:e4:f5" gives 0xA0B1C2D3E4F5; the 0xFF mask
					// stops a negative byte from sign-extending over the bytes already read.
					result = (result << 8) | (hexPairToByte(macString.charAt(i * 3),
						macString.charAt(i * 3 + 1)) & 0xFFL);
				}
			}

			return result;
		}

		private static byte hexPairToByte(char first, char second)
		{
			return (byte) (hexDigitToNibble(first) << 4 | hexDigitToNibble(second));
		}

		private static byte hexDigitToNibble(char ch)
		{
			if ('0' <= ch && ch <= '9')
			{
				return (byte) (ch - '0');
			}
			else if ('a' <= ch && ch <= 'f')
			{
				return (byte) (ch - 'a' + 10);
			}
			else if ('A' <= ch && ch <= 'F')
			{
				return (byte) (ch - 'A' + 10);
			}

			// non-hex characters map to zero
			return 0;
		}
	}

	private final long mac;
	private final int level;

	@Override
	public int compareTo(@NonNull Object other)
	{
		// Any argument of another type fails the cast with ClassCastException.
		return compareMac((WifiAccessPoint)other);
	}

	private WifiAccessPoint(String bssid, int level)
	{
		this.mac = MacAddress.parseMac(bssid);
		this.level = level;
	}

	static WifiAccessPoint fromAccessPoint(NetworkScanResult accessPoint)
	{
		return new WifiAccessPoint(accessPoint.getBssid(), accessPoint.getLevel());
	}

	public ConnectionEventProto.WifiAccessPoint toProto()
	{
		return ConnectionEventProto.WifiAccessPoint.newBuilder()
			.setMac(mac)
			.setLevel(level)
			.build();
	}

	public Map<String, Serializable> toMap()
	{
		Map<String, Serializable> apMap = new HashMap<>();
		apMap.put("mac", mac);
		apMap.put("level", level);

		return apMap;
	}

	public int compareMac(@NonNull WifiAccessPoint other)
	{
		return Long.signum(mac - other.mac);
	}

	@Override
	public String toString()
	{
		return MacAddress.formatMac(mac) + " (" + level + ")";
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (mac ^ (mac >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof WifiAccessPoint)) {
			return false;
		}
		WifiAccessPoint rhs = (WifiAccessPoint) obj;
		return Long.signum(mac - rhs.mac) == 0;
	}
}
