/*
 * Wraps one immutable client id; the constructor is protected, so instances come only from this
 * package or from subclasses.
 */
package com.nornera.android.core.communication;

/**
 * Who the SDK speaks for when it talks to its servers: the client id given at start, or null when none was.
 */
public class AuthenticationId
{
    private final String clientId;

    protected AuthenticationId(String clientId)
    {
        this.clientId = clientId;
    }

    public String getClientId()
    {
        return clientId;
    }
}
