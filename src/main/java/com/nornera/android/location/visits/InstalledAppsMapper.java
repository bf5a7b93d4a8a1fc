/*
 * Turns the installed package names of a user's applications either into a list of protobuf
 * entries, after Base64 decoding, or into a map that holds the names as stored.
 */
package com.nornera.android.location.visits;

import com.nornera.android.core.profile.UserApplications;
import com.nornera.android.core.util.Base64Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstalledAppsMapper
{

	public static List<InstalledAppsProto.InstalledApp> toAppInfoList(final UserApplications details)
	{
		Set<String> installedPackageNames = details.getInstalledPackageNames();
		// A missing name set gives null rather than an empty list, so callers must check for it.
		if (installedPackageNames == null)
		{
			return null;
		}

		Set<String> decodedNames = new HashSet<>();
		// Decoding into a HashSet collapses names that decode to the same value, and the resulting
		// order is unspecified.
		Base64Utils.decode(installedPackageNames, decodedNames);

		List<InstalledAppsProto.InstalledApp> list = new ArrayList<>(decodedNames.size());
		for (String packageName : decodedNames)
		{
			if (packageName != null) {
				InstalledAppsProto.InstalledApp entry = InstalledAppsProto.InstalledApp.newBuilder()
					.setPackageName(packageName)
					.build();
				list.add(entry);
			}
		}
		return list;
	}

	public static Map<String, Serializable> toMap(final UserApplications details)
	{
		Map<String, Serializable> installedAppsMap = new HashMap<>();
		// This map carries the names as getInstalledPackageNames returns them, without Base64
		// decoding; a null name set, as in toAppInfoList, gives null.
		Set<String> installedPackageNames = details.getInstalledPackageNames();
		// The set is copied to an ArrayList because Set itself is not Serializable.
		installedAppsMap.put("ipn", installedPackageNames == null ? null : new ArrayList<>(installedPackageNames));
		return installedAppsMap;
	}
}
