/*
 * Fetches all recording tasks as a RecordingTask array, with no request data and the base class's
 * progress bar behaviour.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.RecordingTask;
import com.selnovel.android.pctv.net.Request;

public class RecordingTasksRequest extends Request<Void, RecordingTask[]> {

    public RecordingTasksRequest() {
        super(null);
    }

    @Override
    public String getURL() {
        return "/TVC/user/data/recordingtasks";
    }

    @Override
    public Class<RecordingTask[]> getResultType() {
        return RecordingTask[].class;
    }
}
