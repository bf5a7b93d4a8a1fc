package com.nornera.android.core.data.local.database;

/**
 * One operation that removed events from a DatabaseStorage: "delete" after they were transmitted, or "trim" when
 * the table was full and the oldest events were dropped.
 */
public class StorageOperation
{
    private final String name;
    private final int rowCount;
    private final long durationMillis;

    public StorageOperation(String name, int rowCount, long durationMillis)
    {
        this.name = name;
        this.rowCount = rowCount;
        this.durationMillis = durationMillis;
    }

    public String getName()
    {
        return name;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public long getDurationMillis()
    {
        return durationMillis;
    }
}
