/*
 * Logs in by posting the MD5 hash of the PIN as a form field to the checklogin URL on a given
 * server, with redirects disabled for this request, and returns the reply as a String. The PIN is
 * held as the request data and is hashed only when buildRequest runs.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.net.Request;
import com.selnovel.android.pctv.util.PCTVUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequest extends Request<String, String> {

    public LoginRequest(String serverUrl, String pin) {
        super(pin);
        overrideServerURL(serverUrl);
    }

    private String getBasicAuthUrl(String url, String pin) {
        int index = url.indexOf("://") + "://".length();
        return new StringBuilder(url).insert(index,
                String.format("%1$s:%2$s@", "User", PCTVUtils.MD5(pin))).toString();
    }

    @Override
    public String getURL() {
        // The request parameter names the page to reach after the check.
        return "/TVC/checklogin?flags=129&user=guest" + "&request=/TVC/ui/LiveTV.html?flags=129&";
    }

    @Override
    public Class<String> getResultType() {
        return String.class;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public HttpUriRequest buildRequest(String fullUrl) {
        HttpPost request = new HttpPost(fullUrl);
        // The client does not follow redirects, so a redirect reply comes back as it is instead of
        // the page it points to.
        HttpClientParams.setRedirecting(request.getParams(), false);
        List<NameValuePair> args = new ArrayList<NameValuePair>(2);
        args.add(new BasicNameValuePair("inputPin", ""));
        // Only the hash of the PIN is sent, under pin5, while inputPin is sent empty.
        args.add(new BasicNameValuePair("pin5", PCTVUtils.MD5(getData())));

        try {
            request.setEntity(new UrlEncodedFormEntity(args, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        return request;
    }
}
