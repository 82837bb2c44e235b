/*
 * Relays the phone's call state to a listener. register subscribes to call-state changes, and each
 * change is mapped to onCall, onCallAccepted or onIdle. unRegister sets the subscription back to
 * nothing. isIdle offers a one-off check without registering.
 */
package com.selnovel.android.pctv.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.jetbrains.annotations.NotNull;

public class GSMServiceConnector extends PhoneStateListener {

    private Context mContext;
    private final OnGSMEventListener mListener;

    public GSMServiceConnector(@NotNull Context context, @NotNull OnGSMEventListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Pair with unRegister; this object stays subscribed until then.
     */
    public void register() {
        TelephonyManager manager = getTelephonyManager(mContext);
        if (manager != null) {
            // With no telephony service the call is skipped and no events arrive.
            manager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void unRegister() {
        // Failures while unsubscribing are only printed, so callers need no error handling.
        try {
            TelephonyManager manager = getTelephonyManager(mContext);
            if (manager != null) {
                manager.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing means an incoming call and offhook means a call in progress; states outside
        // these three are ignored.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                mListener.onIdle();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                mListener.onCall();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                mListener.onCallAccepted();
                break;
        }
    }

    public static interface OnGSMEventListener {

        public void onCall();

        public void onCallAccepted();

        public void onIdle();
    }

    public static boolean isIdle(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }
}
