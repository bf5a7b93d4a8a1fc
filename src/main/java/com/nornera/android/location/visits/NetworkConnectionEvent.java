/*
 * Describes one network connection change as integer type and state codes, plus an optional wifi
 * identifier, mobile subtype and operator list. Factory methods fill only the fields that fit each
 * type, and typeOf and stateOf turn an Android NetworkInfo into the codes. toProto and toMap
 * render the same content as a protobuf message or a string-keyed map, skipping empty optional
 * fields and unknown codes. Equality and hashing ignore the timestamp, so two events for the same
 * connection compare equal whatever their time.
 */
package com.nornera.android.location.visits;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkConnectionEvent implements Event
{


    /*****************************************
     * Properties
     *****************************************/

    @VisibleForTesting protected String ssid;
    @VisibleForTesting List<String> networkOperators;
    @VisibleForTesting String subtype;

    // Connection type: 1 = no connection, 2 = wifi, 3 = mobile, 4 = bluetooth
    @VisibleForTesting int connectionType = 1;
    // Connection state: 5 = unknown, 6 = connected, 7 = disconnected
    @VisibleForTesting int connectionState = 5;

    /**
     * Epoch milliseconds set through setTimestamp; it is left out of equals, hashCode and
     * toString.
     */
    private long timestamp;


    /*****************************************
     * Factory
     *****************************************/

    public static NetworkConnectionEvent of(int type, int state)
    {
        // A new event starts as type 1 and state 5, the field defaults, before the arguments
        // overwrite them. Codes are stored unchecked, so a value such as 9 is kept but later
        // omitted by toProto and toMap.
        NetworkConnectionEvent event = new NetworkConnectionEvent();

        event.connectionType = type;
        event.connectionState = state;

        return event;
    }

    public static NetworkConnectionEvent ofWifi(int state, String ssid)
    {
        NetworkConnectionEvent event = new NetworkConnectionEvent();

        // Wifi events carry an identifier and leave subtype and operators null.
        event.connectionType = 2;
        event.connectionState = state;
        event.ssid = ssid;

        return event;
    }

    public static NetworkConnectionEvent ofMobile(int state, String subtype, List<String> operators)
    {
        NetworkConnectionEvent event = new NetworkConnectionEvent();

        // Mobile events carry a subtype and the operator list but no wifi identifier; the list is
        // kept by reference.
        event.connectionType = 3;
        event.connectionState = state;
        event.subtype = subtype;
        event.networkOperators = operators;

        return event;
    }


    /*****************************************
     * Public methods
     *****************************************/

    public ConnectionEventProto.ConnectionEvent toProto()
    {

        // Optional fields are set on the builder only when non-null and non-empty, so an empty
        // ssid or operator list leaves that field unset in the message.
        ConnectionEventProto.ConnectionEvent.Builder builder = ConnectionEventProto.ConnectionEvent.newBuilder();

        if (!Validator.isNullOrEmpty(ssid))
        {
            builder.setSsid(ssid);
        }
        if (!Validator.isNullOrEmpty(subtype))
        {
            builder.setSubtype(subtype);
        }
        if (!Validator.isNullOrEmpty(networkOperators))
        {
            builder.addAllNetworkOperators(networkOperators);
        }

        // Codes outside 1 to 4 leave the connection type unset; for example, type 9 adds nothing.
        switch (connectionType)
        {
            case 1:
            {
                builder.setConnectionType(ConnectionEventProto.ConnectionType.NO_CONNECTION);
                break;
            }

            case 2:
            {
                builder.setConnectionType(ConnectionEventProto.ConnectionType.WIFI);
                break;
            }

            case 3:
            {
                builder.setConnectionType(ConnectionEventProto.ConnectionType.MOBILE);
                break;
            }
            case 4:
            {
                builder.setConnectionType(ConnectionEventProto.ConnectionType.BLUETOOTH);
                break;
            }
            default:
            {
                break;
            }
        }

        // Likewise, only 5, 6 and 7 set a state, and any other code leaves the state field unset.
        switch (connectionState)
        {
            case 5:
            {
                builder.setConnectionState(ConnectionEventProto.ConnectionState.UNKNOWN);
                break;
            }

            case 6:
            {
                builder.setConnectionState(ConnectionEventProto.ConnectionState.CONNECTED);
                break;
            }

            case 7:
            {
                builder.setConnectionState(ConnectionEventProto.ConnectionState.DISCONNECTED);
                break;
            }
            default:
            {
                break;
            }
        }

        return builder.build();
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> data = new HashMap<>();

        if (!Validator.isNullOrEmpty(ssid))
        {
            data.put("ssid", ssid);
        }
        if (!Validator.isNullOrEmpty(subtype))
        {
            data.put("subtype", subtype);
        }
        if (!Validator.isNullOrEmpty(networkOperators))
        {
            // The list is copied into an ArrayList because map values must be Serializable and the
            // List type is not. The copy also detaches the map from later changes to the event's
            // list.
            data.put("network_operator_list", new ArrayList<>(networkOperators));
        }

        // Known codes become lowercase strings, and an unknown code adds no "connection_type" key,
        // so readers of the map must allow it to be absent.
        switch (connectionType)
        {
            case 1:
            {
                data.put("connection_type", "no_connection");
                break;
            }

            case 2:
            {
                data.put("connection_type", "wifi");
                break;
            }

            case 3:
            {
                data.put("connection_type", "mobile");
                break;
            }
            case 4:
            {
                data.put("connection_type", "bluetooth");
                break;
            }
            default:
            {
                break;
            }
        }

        // The same rule holds for the state: only codes 5, 6 and 7 add a "connection_state" entry.
        switch (connectionState)
        {
            case 5:
            {
                data.put("connection_state", "unknown");
                break;
            }

            case 6:
            {
                data.put("connection_state", "connected");
                break;
            }

            case 7:
            {
                data.put("connection_state", "disconnected");
                break;
            }
            default:
            {
                break;
            }
        }

        return data;
    }


    /*****************************************
     * Static methods
     *****************************************/

    static int stateOf(NetworkInfo networkInfo)
    {
        // Starts from 5 (unknown). A null NetworkInfo, or any state other than CONNECTED and
        // DISCONNECTED, such as CONNECTING, returns 5.
        int state = 5;

        if (networkInfo != null)
        {
            NetworkInfo.State networkInfoState = networkInfo.getState();
            if (networkInfoState == NetworkInfo.State.CONNECTED)
            {
                state = 6;
            }
            else if (networkInfoState == NetworkInfo.State.DISCONNECTED)
            {
                state = 7;
            }
        }

        return state;
    }

    static int typeOf(NetworkInfo networkInfo)
    {
        // Starts from 1 (no connection). A null NetworkInfo keeps that value, as does any unlisted
        // Android type such as TYPE_ETHERNET.
        int connectionType = 1;

        if (networkInfo != null)
        {
            switch (networkInfo.getType())
            {
                case ConnectivityManager.TYPE_WIFI:
                {
                    connectionType = 2;
                    break;
                }

                case ConnectivityManager.TYPE_MOBILE:
                {
                    connectionType = 3;
                    break;
                }

                // Case labels match by value, not position, so bluetooth still reaches its own
                // branch even though this default comes before it.
                default:
                {
                    break;
                }

                case ConnectivityManager.TYPE_BLUETOOTH:
                {
                    connectionType = 4;
                    break;
                }

            }

        }

        return connectionType;
    }



    /*****************************************
     * Equals, hashCode & toString
     *****************************************/

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;

        if (this == o)
        {
            result = true;
        }
        else if (o != null && getClass() == o.getClass())
        {
            NetworkConnectionEvent that = (NetworkConnectionEvent) o;

            // All five content fields must match. The timestamp is left out, which lets
            // NetworkStateReceiver drop a repeat of the same connection.
            if (connectionType == that.connectionType &&
                connectionState == that.connectionState &&
                (ssid != null ? ssid.equals(that.ssid) : that.ssid == null) &&
                (networkOperators != null ? networkOperators.equals(that.networkOperators) : that.networkOperators == null))
            {
                result = subtype != null ? subtype.equals(that.subtype) : that.subtype == null;
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same five fields as equals, with the multiplier 31 and 0 for null strings or
        // lists, so equal events get equal hashes.
        int result = connectionType;
        result = 31 * result + connectionState;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + (networkOperators != null ? networkOperators.hashCode() : 0);
        result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Only non-null optional fields appear, and the wifi identifier is printed under the label
        // "identifier".
        return "NetworkConnectionEvent{" +
            "connectionType=" + typeName() +
            ", connectionState=" + stateName() +
            (ssid != null ? ", identifier=" + ssid : "") +
            (networkOperators != null ? ", networkOperators=" + networkOperators : "") +
            (subtype != null ? ", subtype=" + subtype : "") +
            '}';
    }

    private String stateName()
    {
        // Every code other than 5 and 6 prints as DISCONNECTED, so an unknown code such as 9 shows
        // as DISCONNECTED here while toMap omits it.
        return connectionState == 5 ? "UNKNOWN" :
            connectionState == 6 ? "CONNECTED" : "DISCONNECTED";
    }

    private String typeName()
    {
        // Likewise, any code other than 1, 2 or 3 prints as BLUETOOTH.
        return connectionType == 1 ? "NONE" :
            connectionType == 2 ? "WIFI" :
                connectionType == 3 ? "MOBILE" : "BLUETOOTH";
    }

    /**
     * Package-private read used by NetworkStateReceiver to get the type of its last published
     * event.
     */
    int getConnectionType()
    {
        return connectionType;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
