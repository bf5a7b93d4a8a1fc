/*
 * Runs each ad request on a new thread. It builds the URL from the configured server URL and the
 * type's list key, reads the answer with HttpURLConnection, parses a 200 answer into a ProductItem
 * and posts the outcome to the main-thread handler. When a listener returns false from onNetError,
 * the same NetRequest is sent again after its retry delay, so attempts repeat until a request
 * succeeds or the listener handles the error. Tracking events go out on their own threads, with no
 * result and no retry.
 */
package com.garleno.ai.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ai.core.network.NetError;
import com.ai.core.network.NetListener;
import com.ai.core.network.NetRequest;
import com.ai.core.network.NetResponse;
import com.garleno.ai.sdk.AdType;
import com.garleno.ai.sdk.R;
import com.garleno.ai.sdk.logic.model.AdRequest;
import com.garleno.ai.sdk.net.model.AdItem;
import com.garleno.ai.sdk.net.model.ConfigurationItem;
import com.garleno.ai.sdk.net.model.ProductItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the GarleNo server off the main thread: an ad request is a GET of
 * {@code <server url><list key>?served=<ids>} answered with the type's configuration and ad list;
 * the outcome reaches the listener on the handler, and an error it does not handle is retried after
 * the request's retry delay.
 */
public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();
    /** Ad requests are retried after a minute unless the listener changes the delay. */
    private static final int RETRY_POLICY = 1;

    private final String serverUrl;
    private final Handler handler;

    public NetworkManager(Context context, Handler handler) {
        // Read once from a string resource; list keys are appended directly to it.
        serverUrl = context.getString(R.string.garleno_server_url);
        this.handler = handler;
    }

    public void sendRequest(NetListener<ProductItem<? extends AdItem>> listener, AdRequest request, AdType type) {
        // For example, served ids 5 and 7 for CARD give the server URL followed by
        // cards?served=5,7.
        String url = serverUrl + type.getListKey() + "?served="
                + TextUtils.join(",", request.getServedCampaignIds());
        // The request id comes from the type, so the listener can tell which type an answer
        // belongs to.
        send(listener, new NetRequest(type.getRequestId(), url, RETRY_POLICY), type);
    }

    private void send(final NetListener<ProductItem<? extends AdItem>> listener, final NetRequest request,
                      final AdType type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the connection fails before any status arrives, which matches
                // NetError's code for no answer.
                int status = 0;
                ProductItem<? extends AdItem> result = null;
                NetError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    status = connection.getResponseCode();
                    // Only 200 is parsed. Any other status, including other 2xx codes, becomes an
                    // error that carries the status and its reason phrase.
                    if (status == HttpURLConnection.HTTP_OK) {
                        // A JSON failure while parsing lands in the catch with the status still at
                        // 200.
                        result = parse(new JSONObject(read(connection.getInputStream())), type);
                    } else {
                        error = new NetError(status, connection.getResponseMessage(), request);
                    }
                    connection.disconnect();
                } catch (IOException | JSONException e) {
                    // For example, a failed connect gives status 0 and the exception's text as the
                    // error.
                    error = new NetError(status, e.toString(), request);
                }
                // Exactly one of result and error is set at this point, and deliver relies on that
                // to choose a callback.
                deliver(listener, request, type, result, error);
            }
        }).start();
    }

    private void deliver(final NetListener<ProductItem<? extends AdItem>> listener, final NetRequest request,
                         final AdType type, final ProductItem<? extends AdItem> result, final NetError error) {
        // Posting moves the callback to the handler's thread; the network thread ends once it has
        // posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onNetFinished(new NetResponse<ProductItem<? extends AdItem>>(request, result));
                } else if (!listener.onNetError(error)) {
                    // The delay is read after onNetError returns, so a delay the listener set in
                    // that call applies; otherwise it is the default of one minute.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Resends the same NetRequest object, keeping its id and delay, on a
                            // new thread.
                            send(listener, request, type);
                        }
                    }, request.getRetryDelay());
                }
            }
        });
    }

    private static ProductItem<AdItem> parse(JSONObject json, AdType type) throws JSONException {
        // getJSONArray throws when the key is missing, so an answer without the type's list
        // becomes an error rather than an empty list.
        JSONArray list = json.getJSONArray(type.getListKey());
        List<AdItem> ads = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            // Every ad takes the type of the list it came in.
            ads.add(new AdItem(list.getJSONObject(i), type));
        }
        // The configuration object is required as well; without it the whole answer fails to
        // parse.
        return new ProductItem<>(new ConfigurationItem(json.getJSONObject("configuration")), ads);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // With a non-empty buffer, read returns -1 only at the end of the stream, so the loop
        // copies every chunk until then.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }

    /**
     * Calls a tracking URL, quoting what a URL may not hold as it is (such as the spaces and
     * braces of its placeholders); the answer is not read.
     */
    public void sendEvent(final String eventUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing first splits the raw string into parts; the multi-argument URI
                    // constructor then quotes the illegal characters in each part, for example a
                    // space becomes %20.
                    URL url = new URL(eventUrl);
                    URL quoted = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                            url.getPath(), url.getQuery(), null).toURL();
                    HttpURLConnection connection = (HttpURLConnection) quoted.openConnection();
                    // Asking for the status code is what sends the request; the body is ignored.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException | URISyntaxException e) {
                    // Failures are only logged, and the event is not sent again.
                    Log.w(TAG, "Event not sent: " + eventUrl, e);
                }
            }
        }).start();
    }
}
