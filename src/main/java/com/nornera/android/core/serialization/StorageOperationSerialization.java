package com.nornera.android.core.serialization;

import com.nornera.android.core.data.local.database.StorageOperation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StorageOperationSerialization
{
    public static Map<String, Serializable> toMap(StorageOperation operation)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("operation", operation.getName());
        map.put("row_count", operation.getRowCount());
        map.put("operation_duration", operation.getDurationMillis());
        return map;
    }
}
