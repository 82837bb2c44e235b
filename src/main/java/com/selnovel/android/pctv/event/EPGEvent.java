package com.selnovel.android.pctv.event;

import com.selnovel.android.pctv.model.EPGDataSet;

/**
 * The current EPG, one data set a channel.
 */
public class EPGEvent extends DataEvent<EPGDataSet[]> {

    public EPGEvent(EPGDataSet[] data) {
        super(data);
    }
}
