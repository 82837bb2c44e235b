/*
 * Gson fills these network settings from JSON: id, MAC, mode, IP, subnet, gateway, two DNS servers
 * and an integer timeout. No method reads or sets any of them here.
 */
package com.selnovel.android.pctv.model;

import com.google.gson.annotations.SerializedName;

public class NetConfig {

    @SerializedName("Id")
    private String mId;
    @SerializedName("MAC")
    private String mMAC;
    @SerializedName("Mode")
    private String mMode;
    @SerializedName("IP")
    private String mIP;
    @SerializedName("Subnet")
    private String mSubnet;
    @SerializedName("Gateway")
    private String mGateway;
    @SerializedName("PrimaryDNS")
    private String mPrimaryDNS;
    @SerializedName("SecondaryDNS")
    private String mSecondaryDNS;
    @SerializedName("Timeout")
    private int mTimeout;
}
