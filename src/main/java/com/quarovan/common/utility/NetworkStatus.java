/*
 * Feeds cellular and Wi-Fi signal levels into one callback, so the receiver cannot tell which
 * network a level came from. init must set the callback before start. start takes Unity's current
 * activity as its context, subscribes the phone listener and registers the Wi-Fi receiver. stop
 * undoes both with the same manager, listener and context, so it needs an earlier start.
 */
package com.quarovan.common.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

/**
 * Reports the signal level of the phone's network, 0 to 4 as a string: cellular through
 * TelephonyManager's signal-strength listener, Wi-Fi through the RSSI-changed broadcast.
 */
public class NetworkStatus {
    public interface SignalStrengthChangedCallback {
        void onStrengthChanged(String level);
    }

    /**
     * Five levels make calculateSignalLevel return 0 through 4; for example, an RSSI of -50 gives
     * 4, as UtilityPluginTest expects.
     */
    private static final int LEVELS = 5;

    SignalStrengthChangedCallback m_callback;
    Context m_context;
    TelephonyManager m_telephonyManager;
    PhoneStateListener m_phoneStateListener;

    BroadcastReceiver m_wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra gives Integer.MIN_VALUE, which is below the weakest
            // RSSI and maps to level 0.
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
            m_callback.onStrengthChanged(String.valueOf(WifiManager.calculateSignalLevel(rssi, LEVELS)));
        }
    };

    public void init(SignalStrengthChangedCallback callback) {
        m_callback = callback;
    }

    public void start() {
        m_context = UnityPlayer.currentActivity;
        // The listener reports on the calling thread's Looper.
        m_phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                m_callback.onStrengthChanged(String.valueOf(signalStrength.getLevel()));
            }
        };
        m_telephonyManager = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
        m_telephonyManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // The receiver is registered on m_context, so stop must unregister it on that same
        // context.
        m_context.registerReceiver(m_wifiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
    }

    public void stop() {
        m_telephonyManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
        m_context.unregisterReceiver(m_wifiReceiver);
    }
}
