/*
 * Gson fills one storage device from JSON: id, device name, size, port and a nested Partitions
 * array that becomes Partition objects. A missing array leaves getPartitions returning null.
 */
package com.selnovel.android.pctv.model;

import com.google.gson.annotations.SerializedName;

public class Storage {

    @SerializedName("Id")
    private String mId;
    @SerializedName("DeviceName")
    private String mDeviceName;
    @SerializedName("Size")
    private int mSize;
    @SerializedName("Port")
    private int mPort;
    @SerializedName("Partitions")
    private Partition[] mPartitions;

    public String getId() {return mId;}

    public String getDeviceName() {return mDeviceName;}

    public int getSize() {return mSize;}

    public int getPort() {return mPort;}

    public Partition[] getPartitions() {return mPartitions;}
}
