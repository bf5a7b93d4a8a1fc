/*
 * Keeps a client id in private SharedPreferences and hands it to AuthenticationId, so a start with
 * a client id saves it and a later start without one reads it back.
 */
package com.nornera.android.location.visits;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.communication.AuthenticationId;

/**
 * The location SDK's authentication id. A client id given at start is kept, so that later starts without one use it.
 */
class LocationAuthenticationId extends AuthenticationId
{
	private static final String PREFERENCES = "com.nornera.android.location.authentication";
	private static final String CLIENT_ID = "client_id";

	LocationAuthenticationId(Context context)
	{
		// The superclass gets null when no id has been saved yet.
		super(preferences(context).getString(CLIENT_ID, null));
	}

	LocationAuthenticationId(Context context, String clientId)
	{
		super(clientId);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		preferences(context).edit().putString(CLIENT_ID, clientId).apply();
	}

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
