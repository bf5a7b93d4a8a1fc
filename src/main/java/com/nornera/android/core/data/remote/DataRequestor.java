package com.nornera.android.core.data.remote;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestOverviewListener;
import com.nornera.android.core.exception.ErrorHandlerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to a service. Every attempt, successful or not, is reported to the listener as a RequestOverview; the
 * error handlers say what a failed response means.
 */
public class DataRequestor
{
    private static final int TIMEOUT_MILLIS = 15 * 1000;

    private final Context context;
    private final ErrorHandlerManager errorHandlerManager;
    private final RequestOverviewListener listener;

    public DataRequestor(Context context, ErrorHandlerManager errorHandlerManager, RequestOverviewListener listener)
    {
        this.context = context.getApplicationContext();
        this.errorHandlerManager = errorHandlerManager;
        this.listener = listener;
    }

    /**
     * True when the service accepted the body with a 2xx status.
     */
    public boolean post(String url, String json)
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        long start = SystemClock.elapsedRealtime();
        int status = -1;
        int responseBytes = 0;
        String error = null;
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            status = connection.getResponseCode();
            byte[] response = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            responseBytes = response.length;
            if(status / 100 != 2)
            {
                error = errorHandlerManager.toException(status, new String(response, StandardCharsets.UTF_8)).toString();
            }
        }
        catch(IOException e)
        {
            error = e.toString();
        }
        finally
        {
            if(connection != null)
            {
                connection.disconnect();
            }
        }
        listener.handleRequestOverview(context, new RequestOverview(url, "POST", status,
                SystemClock.elapsedRealtime() - start, body.length, responseBytes, error));
        return error == null;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if(in != null)
        {
            byte[] buffer = new byte[4096];
            for(int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
