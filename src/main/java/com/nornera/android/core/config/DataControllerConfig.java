/*
 * A mutable settings bean whose defaults are no service URL, 1000 rows and one minute between
 * transmissions, until the setters change them.
 */
package com.nornera.android.core.config;

/**
 * How a DataController stores and transmits its events: the service URL that receives them, the most rows its
 * database keeps and the pause between transmissions.
 */
public class DataControllerConfig
{
    private String service;
    private int maxDatabaseRows = 1000;
    /**
     * 60 × 1000 ms is 60000 ms, one minute.
     */
    private long transmissionIntervalMillis = 60 * 1000;

    public String getService()
    {
        return service;
    }

    public void setService(String service)
    {
        this.service = service;
    }

    public int getMaxDatabaseRows()
    {
        return maxDatabaseRows;
    }

    public void setMaxDatabaseRows(int maxDatabaseRows)
    {
        // There is no range check: the setters take any value, including zero or negative ones.
        this.maxDatabaseRows = maxDatabaseRows;
    }

    public long getTransmissionIntervalMillis()
    {
        return transmissionIntervalMillis;
    }

    public void setTransmissionIntervalMillis(long transmissionIntervalMillis)
    {
        this.transmissionIntervalMillis = transmissionIntervalMillis;
    }
}
