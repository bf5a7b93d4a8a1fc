/*
 * Holds one process-wide AuthenticationId. getAuthenticationId creates it lazily from a Context,
 * while setAuthenticationId and initWithClientId replace it outright. Writes take the class lock,
 * and the volatile field lets reads skip the lock once a value exists.
 */
package com.nornera.android.location.visits;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.AuthenticationId;

public class AuthenticationIdProvider
{


    /*****************************************
     * Properties
     *****************************************/

    private static volatile AuthenticationId authenticationId;


    /*****************************************
     * Methods
     *****************************************/

    public static AuthenticationId getAuthenticationId(Context context)
    {
        // Double-checked creation: the second null test under the lock stops two threads that both
        // saw null from building two instances.
        if (authenticationId == null)
        {
            synchronized (AuthenticationIdProvider.class)
            {
                if (authenticationId == null)
                {
                    authenticationId = new LocationAuthenticationId(context);
                }
            }
        }

        return authenticationId;
    }

    public static void setAuthenticationId(AuthenticationId authenticationId)
    {
        synchronized (AuthenticationIdProvider.class)
        {
            AuthenticationIdProvider.authenticationId = authenticationId;
        }
    }

    public static void initWithClientId(Context context, String clientId)
    {
        synchronized (AuthenticationIdProvider.class)
        {
            authenticationId = new LocationAuthenticationId(context, clientId);
        }
    }

    @Nullable
    public static String getClientId2(Context context)
    {
        String clientId = getAuthenticationId(context).getClientId();
        // A null client id comes back as an empty string.
        return clientId == null ? "" : clientId;
    }
}
