/*
 * Drives the VPN tab of the main activity under Robolectric. Each test seeds the SDK backend with
 * server codes and addresses, takes the second pager page as the VPN fragment and acts through its
 * views. Choosing a server goes out as a start-for-result to the server list activity, which is
 * built from the captured intent, and its result is handed back to the main activity by hand.
 * Connection work is posted to the main looper, so almost every action is followed by idling it
 * before state text, flags, toasts or dialogs are read.
 */
package com.valtavo.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.NetworkRelatedException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.valtavo.videodownloader.vpn_Activity.vpn_MainActivity;
import com.valtavo.videodownloader.vpn_Activity.vpn_SelectAvailableServer;
import com.valtavo.videodownloader.vpn_Activity.vpn_ServerDetailActivity;
import com.valtavo.videodownloader.vpn_Adapter.vpn_DownloadManagerTabAdapter;
import com.valtavo.videodownloader.vpn_Fragment.vpn_VPNFragment;
import com.valtavo.videodownloader.vpn_Util.vpn_ServerModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private vpn_MainActivity activity;
    private vpn_VPNFragment fragment;
    /**
     * Holds the latest server-list request, so choose can return the list's result against that
     * same request.
     */
    private Intent serverListRequest;

    @Before
    public void startVpnTab() {
        // LinkedHashMap keeps insertion order, so US is offered first; the connect test relies on
        // this when it expects the first server to be us.vpn.test.
        Map<String, String> servers = new LinkedHashMap<>();
        servers.put("US", "us.vpn.test");
        servers.put("XX", "xx.vpn.test");
        servers.put("DE", "de.vpn.test");
        HydraSdk.startBackend(servers);
        activity = Robolectric.buildActivity(vpn_MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Index 1 of the tab adapter is the VPN fragment. The helpers below read this object's
        // rootView, so getItem must return the fragment the pager actually shows.
        fragment = (vpn_VPNFragment) ((vpn_DownloadManagerTabAdapter) pager.getAdapter()).getItem(1);
        idle();
    }

    /**
     * Runs the main looper's queued tasks until it is idle; every action that posts work needs
     * this before its effects can be asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String stateText() {
        return ((TextView) fragment.rootView.findViewById(R.id.connection_state)).getText().toString();
    }

    /**
     * Returns the drawable resource id that the view's drawable was created from, so flags and
     * buttons can be compared with R.drawable ids.
     */
    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicking the server selector must start the list for a result. The captured intent both
     * builds the list activity and later keys the returned result.
     */
    private vpn_SelectAvailableServer openServerList() {
        fragment.rootView.findViewById(R.id.select_server_lay).performClick();
        serverListRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        vpn_SelectAvailableServer list = Robolectric.buildActivity(vpn_SelectAvailableServer.class, serverListRequest).setup().get();
        idle();
        return list;
    }

    private void choose(String code) {
        vpn_SelectAvailableServer list = openServerList();
        RecyclerView recycler = list.findViewById(R.id.avaialble_server_recycler);
        // A RecyclerView binds view holders only after it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null. The 2000-pixel height leaves room for
        // every row of these short lists.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 2000);
        // Clicks each row whose name equals the code. If no row has that code, nothing is clicked
        // and the finishing assertion fails.
        for (int i = 0; i < list.adapter.servers.size(); i++) {
            if (list.adapter.servers.get(i).name.equals(code)) {
                recycler.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        assertTrue(list.isFinishing());
        // Robolectric does not deliver the list's result by itself, so the result code and data
        // are passed to the main activity under the recorded request.
        shadowOf(activity).receiveResult(serverListRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    private void connect() {
        fragment.rootView.findViewById(R.id.connect_btn).performClick();
        idle();
    }

    @Test
    public void choosingAServerShowsItsNameAndFlag() {
        choose("DE");
        assertEquals("Germany", ((TextView) fragment.rootView.findViewById(R.id.selected_server)).getText().toString());
        assertEquals(R.drawable.iv_germany, imageOf((ImageView) fragment.rootView.findViewById(R.id.selected_country_flag)));
        assertEquals("DE", fragment.serverCode);
    }

    @Test
    public void serverListKeepsKnownCountriesWithAnAdRowBeforeEverySixth() {
        Map<String, String> servers = new LinkedHashMap<>();
        // ZZ is the one code missing from the expected rows, so the list is expected to keep seven
        // of the eight servers.
        for (String code : new String[]{"NO", "DE", "HK", "ZZ", "RU", "JP", "DK", "FR"}) {
            servers.put(code, code.toLowerCase() + ".vpn.test");
        }
        HydraSdk.startBackend(servers);
        // Before the reversal the adapter order is ad row, NO, DE, HK, RU, JP, ad row, DK, FR: one
        // ad row before the first server and one before the seventh.
        List<String> rows = new ArrayList<>();
        for (vpn_ServerModel server : openServerList().adapter.servers) {
            rows.add(server.name);
        }
        // Reversed: the ad row that preceded servers 1 and 7 now follows them.
        assertEquals(List.of("FR", "admob", "DK", "JP", "RU", "HK", "DE", "NO", "admob"), rows);

        // A stored product id in the preferences named after app_name switches the list to its
        // form without ad rows.
        activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("FreeVPNProxyProductId", "bought").commit();
        vpn_SelectAvailableServer list = openServerList();
        assertFalse(list.adapter.servers.stream().anyMatch(server -> server.name.equals("admob")));
        // Without ad rows, index 6 of the reversed seven is NO. The model's address and port
        // fields carry the country name and the flag drawable id here.
        assertEquals("Norway", list.adapter.servers.get(6).address);
        assertEquals(R.drawable.iv_norway, list.adapter.servers.get(6).port);
    }

    @Test
    public void connectGoesThroughConnectingToConnectedAndPolls() {
        // The looper is stepped one task at a time instead of idled, so the passing Connecting
        // text can be seen between tasks. The cap of 50 keeps a repeating poll from running the
        // loop forever.
        fragment.rootView.findViewById(R.id.connect_btn).performClick();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            seen.add(stateText());
        }
        assertTrue(seen.toString(), seen.contains("Connecting"));
        assertEquals("Connected", stateText());
        assertEquals(R.drawable.ic_disconnect, imageOf(fragment.connectButton));
        // With no server chosen the SDK picks the first it offers.
        assertEquals("us.vpn.test", HydraSdk.d().getServers().get(0).getAddress());
        // The poll reports the session's traffic to the fragment.
        assertEquals("0 B", fragment.uploadUsage);
        assertEquals("0 B", fragment.downloadUsage);
    }

    @Test
    public void disconnectStoresTheSessionAndShowsServerDetails() {
        choose("DE");
        connect();
        assertEquals("Connected", stateText());
        // A click while connected asks for confirmation instead of disconnecting at once.
        fragment.connectButton.performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to disconnect ?", shadowOf(dialog).getMessage().toString());
        // Confirming disconnects, and then the detail screen is started; the test builds it next
        // from that same intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Disconnected", stateText());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(vpn_ServerDetailActivity.class.getName(), detail.getComponent().getClassName());

        vpn_ServerDetailActivity details = Robolectric.buildActivity(vpn_ServerDetailActivity.class, detail).setup().get();
        assertEquals("Germany", ((TextView) details.findViewById(R.id.ssvvcontryname)).getText().toString());
        assertEquals("de.vpn.test", ((TextView) details.findViewById(R.id.ssvvcontryipaddress)).getText().toString());
        assertEquals("0 B", ((TextView) details.findViewById(R.id.ssvvupload)).getText().toString());
        assertEquals(R.drawable.iv_germany, imageOf((ImageView) details.findViewById(R.id.ssvvcontryflag)));
    }

    @Test
    public void choosingAnotherServerWhileConnectedReconnectsToIt() {
        // Connecting first is what makes the later choice a reconnect: the toast names the new
        // code, the state stays Connected and the SDK's first server becomes de.vpn.test.
        connect();
        choose("DE");
        assertEquals("Reconnecting VPN to DE", ShadowToast.getTextOfLatestToast());
        assertEquals("Connected", stateText());
        assertEquals("de.vpn.test", HydraSdk.d().getServers().get(0).getAddress());

        // A cancelled choice changes nothing.
        fragment.onActivityResult(21, Activity.RESULT_CANCELED, new Intent().putExtra("AvailableServerCode", "US"));
        assertEquals("DE", fragment.serverCode);
    }

    @Test
    public void sdkErrorsShowTheirToast() {
        // A server the SDK does not offer fails the start, and the error reaches handleError.
        fragment.serverCode = "FR";
        connect();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("Disconnected", stateText());

        // The two arrays are parallel: each VPNException code must produce the string at the same
        // index. For example, code -7 yields user_cancle_permission.
        int[] codes = {191, -7, -5, 181, 1};
        int[] messages = {R.string.client_trafic_exceed, R.string.user_cancle_permission, R.string.user_revoke_permissions,
                R.string.connection_with_server_lost, R.string.error_in_vpn_service};
        for (int i = 0; i < codes.length; i++) {
            fragment.handleError(new VPNException(codes[i]));
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        fragment.handleError(new ApiHydraException("TRAFFIC_EXCEED"));
        assertEquals(activity.getString(R.string.server_unavailable), ShadowToast.getTextOfLatestToast());
        // The toast count is saved so the next two errors can be shown to add no toast: a network
        // error and NOT_AUTHORIZED pass silently.
        int toasts = ShadowToast.shownToastCount();
        fragment.handleError(new NetworkRelatedException("offline"));
        fragment.handleError(new ApiHydraException("NOT_AUTHORIZED"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutNetworkBothControlsShowTheNetworkErrorDialog() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the app see no connection at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        fragment.connectButton.performClick();
        idle();
        assertEquals("Network Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Disconnected", stateText());
        // Dialog and started-activity records are cleared, so the second check sees only what the
        // selector click produces.
        ShadowAlertDialog.reset();
        shadowOf(activity).clearNextStartedActivities();
        fragment.rootView.findViewById(R.id.select_server_lay).performClick();
        assertEquals("Network Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // With no network, the selector shows the dialog and must not start the server list.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
