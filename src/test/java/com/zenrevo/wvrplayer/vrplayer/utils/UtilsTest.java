/*
 * Checks NetworkUtils against a shadow connectivity manager whose per-type and active network
 * entries the test sets directly. It also checks ActivityUtil against an activity, context
 * wrappers and the application context.
 */
package com.zenrevo.wvrplayer.vrplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static NetworkInfo network(int type, boolean connected) {
        // Builds a NetworkInfo of the given type, with subtype 0 and marked available. Its
        // detailed state and its coarse state are both connected or both disconnected.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void networkUtilsAnswersForTheConnectionThatIsUp() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, true);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // First step: Wi-Fi and mobile are both connected and Wi-Fi is active, so a connection is
        // available and it reads as Wi-Fi.
        connectivity.setActiveNetworkInfo(wifi);
        assertTrue(NetworkUtils.isConnectionAvailable(context));
        assertEquals(NetworkUtils.NETWORK_IS_WIFI, NetworkUtils.isWhichNetwork(context));

        // Second step: the Wi-Fi entry is swapped for a disconnected one and mobile is made
        // active, which reads as the mobile network.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        connectivity.setActiveNetworkInfo(mobile);
        assertEquals(NetworkUtils.NETWORK_IS_MOBILE_NETWORK, NetworkUtils.isWhichNetwork(context));

        // Third step: the mobile entry and the active network are both null, so no connection is
        // available and the type falls back to NETWORK_UNKNOW.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnectionAvailable(context));
        assertEquals(NetworkUtils.NETWORK_UNKNOW, NetworkUtils.isWhichNetwork(context));
    }

    @Test
    public void activityUtilFindsTheActivityBehindAtMostOneWrapper() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertSame(activity, ActivityUtil.contextToActivity(activity));
        // One ContextWrapper around the activity is seen through, two are not, and an application
        // context gives null.
        assertSame(activity, ActivityUtil.contextToActivity(new ContextWrapper(activity)));
        assertNull(ActivityUtil.contextToActivity(new ContextWrapper(new ContextWrapper(activity))));
        assertNull(ActivityUtil.contextToActivity(RuntimeEnvironment.getApplication()));
    }
}
