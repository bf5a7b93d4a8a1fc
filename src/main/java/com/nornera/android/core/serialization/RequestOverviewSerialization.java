package com.nornera.android.core.serialization;

import com.nornera.android.core.communication.RequestOverview;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestOverviewSerialization
{
    /**
     * The overview as event fields; "error_msg" is present only for a failed request.
     */
    public static Map<String, Serializable> toMap(RequestOverview overview)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("request_url", overview.getUrl());
        map.put("request_method", overview.getMethod());
        map.put("status_code", overview.getStatusCode());
        map.put("request_duration", overview.getDurationMillis());
        map.put("request_size", overview.getRequestBytes());
        map.put("response_size", overview.getResponseBytes());
        if(overview.getErrorMessage() != null)
        {
            map.put("error_msg", overview.getErrorMessage());
        }
        return map;
    }
}
