/*
 * Answers two questions about the network through the system ConnectivityManager: whether any
 * active network is connected, and whether Wi-Fi or mobile data is connected. Each method queries
 * the manager afresh, and no state is kept between calls.
 */
package com.zenrevo.wvrplayer.vrplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final int NETWORK_UNKNOW = -1;
    public static final int NETWORK_IS_WIFI = 0;
    public static final int NETWORK_IS_MOBILE_NETWORK = 1;

    /**
     * If the ConnectivityManager is missing, isConnectionFail stays true and the method returns
     * false.
     */
    public static boolean isConnectionAvailable(Context cotext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) cotext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnectionFail = true;
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager
                    .getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                isConnectionFail = false;
            } else {
                isConnectionFail = true;
            }
        }
        return !isConnectionFail;
    }

    /**
     * 判断当前网络连接类型 //需同时满足 isAvailable() & isConnected()
     * 
     * @param context
     * @return NETWORK_IS_WIFI, NETWORK_IS_MOBILE_NETWORK 或 NETWORK_UNKNOW
     */
    public static int isWhichNetwork(Context context) {
        // Wi-Fi is tested first, so when Wi-Fi and mobile are both connected the result is
        // NETWORK_IS_WIFI.
        int flag;
        ConnectivityManager mConnMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mWifi != null && mWifi.isAvailable() && mWifi.isConnected()) {
            // Wifi网已连接
            flag = NETWORK_IS_WIFI;
        } else if (mMobile != null && mMobile.isAvailable() && mMobile.isConnected()) {
            // 移动网已连接
            flag = NETWORK_IS_MOBILE_NETWORK;
        } else {
            // This is also the result when the system has no info for either network type.
            flag = NETWORK_UNKNOW;
        }
        return flag;
    }

}
