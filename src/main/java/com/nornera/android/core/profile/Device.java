package com.nornera.android.core.profile;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

public class Device
{
    /**
     * The names of the network operators the device sees: the one it is registered with and the SIM's.
     */
    public static List<String> getNetworkCarrierName(TelephonyManager manager)
    {
        List<String> names = new ArrayList<>();
        if (manager == null)
        {
            return names;
        }
        String network = manager.getNetworkOperatorName();
        String sim = manager.getSimOperatorName();
        if (network != null && !network.isEmpty())
        {
            names.add(network);
        }
        if (sim != null && !sim.isEmpty() && !sim.equals(network))
        {
            names.add(sim);
        }
        return names;
    }

    /**
     * The Google advertising id from Google Play services' advertising client, or null when it does not answer.
     */
    public static String getGoogleAdvertisingId(Context context)
    {
        try
        {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The advertising id when there is one, else the device's Android id.
     */
    public static String getAdOrDeviceId(Context context)
    {
        String adId = getGoogleAdvertisingId(context);
        return adId != null ? adId : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
