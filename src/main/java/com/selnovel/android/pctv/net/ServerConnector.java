/*
 * Sends requests to the server: sendRequest builds the full URL from the server and the request's
 * path, adds the cookies and content type, runs the HTTP call with a 10 s timeout, then turns
 * status, headers and body into a Response. The server URL and cookies are set from the
 * preferences when the connector is made and can be replaced later through the setters.
 */
package com.selnovel.android.pctv.net;

import com.selnovel.android.pctv.util.JsonHelper;
import com.selnovel.android.pctv.util.PCTVPreferences;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends {@link Request}s to the server over HTTP. Each call uses a client of its own, so several
 * background threads may send at once.
 */
public class ServerConnector {

    private static final int TIMEOUT = 10000;

    /**
     * Volatile because the setters and sendRequest may run on different threads; each send reads
     * the latest value.
     */
    private volatile String mServerUrl;

    private volatile String mCookies;

    public ServerConnector(PCTVPreferences preferences) {
        mServerUrl = preferences.getServer();
        mCookies = preferences.getCookies();
    }

    public void setServerUrl(String serverUrl) throws MalformedURLException {
        // Building a URL only validates the text: a malformed one throws before it is stored, so
        // the previous server stays in place.
        new URL(serverUrl);
        mServerUrl = serverUrl;
    }

    public void setCookies(String cookies) {
        mCookies = cookies;
    }

    /**
     * Runs on the caller's thread. A status outside 2xx, an I/O failure or an unreadable answer
     * becomes an error response; the status is 0 when no answer came.
     */
    public <T> Response<T> sendRequest(Request<?, T> request) {
        String server = request.getOverriddenServerURL() != null ? request.getOverriddenServerURL() : mServerUrl;
        // Stays 0 when the call throws before an answer arrives, which is how a Response marks
        // that no answer came.
        int status = 0;
        Map<String, String> headers = new HashMap<String, String>();
        try {
            HttpUriRequest httpRequest = request.buildRequest(server + request.getURL());
            if (mCookies != null) {
                httpRequest.addHeader("Cookie", mCookies);
            }
            if (request.getContentType() != null) {
                httpRequest.addHeader("Content-Type", request.getContentType());
            }
            DefaultHttpClient client = new DefaultHttpClient();
            // Limits both the connection setup and each wait for data to TIMEOUT, 10 s.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
            HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
            try {
                HttpResponse httpResponse = client.execute(httpRequest);
                status = httpResponse.getStatusLine().getStatusCode();
                for (Header header : httpResponse.getAllHeaders()) {
                    // Names are stored in lower case because Response.getResponseHeader lowercases
                    // the name it looks up.
                    headers.put(header.getName().toLowerCase(), header.getValue());
                }
                String body = httpResponse.getEntity() != null ? EntityUtils.toString(httpResponse.getEntity(), "UTF-8") : "";
                // A status such as 404 yields an error message like "404 Not Found" and no data.
                if (status < 200 || status > 299) {
                    return new Response<T>(request, null, status, status + " " + httpResponse.getStatusLine().getReasonPhrase(), headers);
                }
                return new Response<T>(request, parse(body, request.getResultType()), status, null, headers);
            } finally {
                // Runs on every path, including both returns, so each call releases the
                // connections of its own client.
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // Any failure, including JSON that cannot be parsed, ends here and keeps the status
            // already read: a 200 answer with a broken body gives status 200 plus an error.
            return new Response<T>(request, null, status, e.toString(), headers);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String body, Class<T> type) {
        // Void gives no data, String gives the raw body, and every other type is read from JSON
        // with Gson.
        if (type == Void.class) {
            return null;
        } else if (type == String.class) {
            return (T) body;
        }
        return JsonHelper.obtainGson().fromJson(body, type);
    }
}
