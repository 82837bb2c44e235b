/*
 * Fetches the server's storages as a Storage array, with no request data and default progress bar
 * handling.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.Storage;
import com.selnovel.android.pctv.net.Request;

public class StoragesRequest extends Request<Void, Storage[]> {

    public StoragesRequest() {
        super(null);
    }

    @Override
    public String getURL() {
        return "/TVC/user/data/storage";
    }

    @Override
    public Class<Storage[]> getResultType() {
        return Storage[].class;
    }
}
