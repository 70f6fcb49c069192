// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.anchorfree.hydrasdk.api.AuthMethod;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.CompletableCallback;
import com.anchorfree.hydrasdk.callbacks.TrafficListener;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HydraSdk {
    private static final Map<String, String> servers = new LinkedHashMap<>();
    private static final List<TrafficListener> trafficListeners = new ArrayList<>();
    private static final List<VpnStateListener> stateListeners = new ArrayList<>();
    private static boolean loggedIn;
    private static VPNState state = VPNState.IDLE;
    private static Credentials credentials = new Credentials(Collections.<CredentialsServer>emptyList());
    private static long sessionTx;
    private static long sessionRx;

    /**
     * Starts the stand-in's backend afresh, offering one server per country code (code to server
     * address): logged out, idle, with no listeners. Until it is called no server is offered.
     */
    public static void startBackend(Map<String, String> serversByCountry) {
        servers.clear();
        servers.putAll(serversByCountry);
        trafficListeners.clear();
        stateListeners.clear();
        loggedIn = false;
        state = VPNState.IDLE;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Logged in? */
    public static boolean a() {
        return loggedIn;
    }

    /** Logs in. */
    public static void a(AuthMethod authMethod, Callback<AuthMethod> callback) {
        loggedIn = true;
        post(() -> callback.a(authMethod));
    }

    /** The poll: while connected, reports the traffic since the session began. */
    public static void a(Callback<VPNState> callback) {
        VPNState now = state;
        if (now == VPNState.CONNECTED) {
            long tx = TrafficStats.getUidTxBytes(Process.myUid()) - sessionTx;
            long rx = TrafficStats.getUidRxBytes(Process.myUid()) - sessionRx;
            for (TrafficListener listener : new ArrayList<>(trafficListeners)) {
                post(() -> listener.a(tx, rx));
            }
        }
        post(() -> callback.a(now));
    }

    /** The countries that servers are offered for. */
    public static void b(Callback<List<Country>> callback) {
        List<Country> countries = new ArrayList<>();
        for (String code : servers.keySet()) {
            countries.add(new Country(code));
        }
        post(() -> callback.a(countries));
    }

    public static void c(Callback<VPNState> callback) {
        VPNState now = state;
        post(() -> callback.a(now));
    }

    /** The credentials of the last session started. */
    public static Credentials d() {
        return credentials;
    }

    public static void e(Callback<SessionInfo> callback) {
        SessionInfo info = new SessionInfo(credentials);
        post(() -> callback.a(info));
    }

    /** Starts a session on the config's country, or on the first offered when it names none. */
    public static void a(SessionConfig config, Callback<SessionConfig> callback) {
        String country = config.country.isEmpty() && !servers.isEmpty() ? servers.keySet().iterator().next() : config.country;
        String address = servers.get(country);
        if (address == null) {
            post(() -> callback.a(new ApiHydraException("SERVER_UNAVAILABLE")));
            return;
        }
        setState(VPNState.CONNECTING_VPN);
        credentials = new Credentials(Collections.singletonList(new CredentialsServer(address)));
        sessionTx = TrafficStats.getUidTxBytes(Process.myUid());
        sessionRx = TrafficStats.getUidRxBytes(Process.myUid());
        post(() -> {
            setState(VPNState.CONNECTED);
            callback.a(config);
        });
    }

    /** Stops the session. */
    public static void a(String reason, CompletableCallback callback) {
        setState(VPNState.IDLE);
        post(callback::a);
    }

    private static void setState(VPNState newState) {
        state = newState;
        for (VpnStateListener listener : new ArrayList<>(stateListeners)) {
            post(() -> listener.vpnStateChanged(newState));
        }
    }

    public static void a(TrafficListener listener) {
        trafficListeners.add(listener);
    }

    public static void b(TrafficListener listener) {
        trafficListeners.remove(listener);
    }

    public static void b(VpnStateListener listener) {
        stateListeners.add(listener);
    }

    public static void a(VpnStateListener listener) {
        stateListeners.remove(listener);
    }
}
