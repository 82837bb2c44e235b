/*
 * Fetches the video gallery as a single Gallery object; the caller decides whether the progress
 * bar is shown.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.Gallery;
import com.selnovel.android.pctv.net.Request;

public class GalleryRequest extends Request<Void, Gallery> {

    private boolean mShowPBar;

    public GalleryRequest(boolean showPBar) {
        super(null);
        mShowPBar = showPBar;
    }

    @Override
    public String getURL() {
        return "/TVC/user/data/gallery/video";
    }

    @Override
    public Class<Gallery> getResultType() {
        return Gallery.class;
    }

    @Override
    public boolean showProgressBar() {
        return mShowPBar;
    }
}
