/*
 * Runs a VPN screen: a connect button, a server picker and a native ad, kept in step with the
 * HydraSdk session through callbacks. onCreateView inflates the layout, requests permissions, runs
 * initSdk (save server config, then authenticate) and starts loading the ad. A tap on the button
 * first asks the SDK for its state through checkConnection; it then either asks before
 * disconnecting or calls connectVpn. While the fragment is resumed and connected, pollRunnable
 * re-posts itself on the main-thread handler, and each pass calls refreshState to redraw the
 * button, label and flag. The chosen server's code, name and flag come back through
 * onActivityResult and are kept in fields and in the activity's private preferences.
 */
package com.valtavo.videodownloader.vpn_Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.SessionInfo;
import com.anchorfree.hydrasdk.api.AuthMethod;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.CompletableCallback;
import com.anchorfree.hydrasdk.callbacks.TrafficListener;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.compat.CredentialsCompat;
import com.anchorfree.hydrasdk.dns.DnsRule;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.NetworkRelatedException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Activity.vpn_SelectAvailableServer;
import com.valtavo.videodownloader.vpn_Activity.vpn_ServerDetailActivity;
import com.valtavo.videodownloader.vpn_MyApplication;
import com.valtavo.videodownloader.vpn_Util.vpn_CheckInternetConnection;
import com.valtavo.videodownloader.vpn_Util.vpn_FreeVPNPurchasePref;
import com.valtavo.videodownloader.vpn_Util.vpn_SizeConverter;
import com.valtavo.videodownloader.vpn_Util.vpn_Utils;

import java.util.LinkedList;
import java.util.List;

public class vpn_VPNFragment extends Fragment implements View.OnClickListener,
        TrafficListener, VpnStateListener {

    /**
     * Built over the activity in onCreateView. refreshState reads its stored transaction details
     * and product id only to pick a branch of the CONNECTED case.
     */
    public vpn_FreeVPNPurchasePref purchasePref;
    public TextView selectedServerText;
    /**
     * Editor for the default shared preferences, created in onCreateView. Nothing else in this
     * class writes through it.
     */
    SharedPreferences.Editor prefsEditor = null;
    SharedPreferences prefs;
    /**
     * Preferences file "NetworkMyPref". The disconnect confirmation writes the last session's
     * usage, server address, country name and flag here before opening vpn_ServerDetailActivity.
     */
    public SharedPreferences networkPrefs;
    public SharedPreferences.Editor networkPrefsEditor;
    private static final int SERVER_CHOOSE_CODE = 21;
    public ImageView selectedCountryFlag;
    /**
     * Starts true and is set back to true when a disconnect is confirmed. refreshState clears it
     * on the first CONNECTED update that finds no stored purchase details.
     */
    public boolean resumeConnect = true;
    private int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Scaled against a 1280-pixel reference height. On a 1920-pixel-tall screen the ad container
     * gets 1920 * 360 / 1280 = 540 pixels.
     */
    final int adRatioBase = 360;
    public ImageView connectButton;
    public FrameLayout connectingProgress;
    public TextView connectionStateText;
    public View rootView;
    Activity activity;
    /**
     * Bound to the main looper, so pollRunnable and its rescheduled runs touch views on the UI
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    // Refreshes the UI and polls the SDK every 10 seconds while connected
    final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Redraws at once, then makes the SDK call. Only its HydraException overload does
            // anything: it redraws again and shows a message through handleError.
            refreshState();
            HydraSdk.a(new Callback() {
                @Override
                public void a(Object o) {

                }

                @Override
                public void a(HydraException e) {
                    refreshState();
                    handleError(e);
                }
            });
            // Re-posting from inside run gives a 10000 ms loop with no end of its own. Only
            // removeCallbacks in stopPolling ends it, and startPolling calls stopPolling first so
            // that two chains never run side by side.
            handler.postDelayed(pollRunnable, 10000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.vpn_fragment_vpn, container, false);

        networkPrefs = getActivity().getSharedPreferences("NetworkMyPref", Context.MODE_PRIVATE);
        networkPrefsEditor = networkPrefs.edit();
        String[] permission = new String[]{
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.CLEAR_APP_CACHE,
                android.Manifest.permission.KILL_BACKGROUND_PROCESSES,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.GET_PACKAGE_SIZE,
                android.Manifest.permission.ACCESS_NETWORK_STATE

        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 is used for the permission request. Before API 23 permissions are
            // granted at install time, so no request is made there.
            ActivityCompat.requestPermissions(getActivity(), permission, 1);
        }
        // Resets the shared vpn_Utils.loaded flag each time this view is created.
        vpn_Utils.loaded = false;
        purchasePref = new vpn_FreeVPNPurchasePref(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();

        selectedCountryFlag = rootView.findViewById(R.id.selected_country_flag);
        connectButton = rootView.findViewById(R.id.connect_btn);
        connectingProgress = rootView.findViewById(R.id.connecting_process);
        connectionStateText = rootView.findViewById(R.id.connection_state);
        LinearLayout selectLayout = rootView.findViewById(R.id.select_server_lay);
        selectedServerText = rootView.findViewById(R.id.selected_server);
        connectButton.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        // Runs before the listeners can fire in practice, so the backend config is saved and
        // authentication has started before a connect attempt.
        initSdk();
        activity = getActivity();
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Takes the full display size from the window manager. The ad container and the ad
            // image heights below are both scaled from screenHeight.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            hybridAdsLayout = rootView.findViewById(R.id.hybridads);
            FrameLayout.LayoutParams hybridAdsParam =
                    (FrameLayout.LayoutParams) hybridAdsLayout.getLayoutParams();
            // Only the LayoutParams object is changed here. The new height takes effect on the
            // next layout pass, which happens when the view is attached.
            hybridAdsParam.height = screenHeight * adRatioBase / 1280;
        }
        activity = getActivity();
        if (activity != null) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, getResources().getString(R.string.ad_native_admob_id));
            builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                            // Clears the container's background once an ad is ready, so only the
                            // inflated ad view shows.
                            rootView.findViewById(R.id.hybridads).setBackgroundColor(Color.TRANSPARENT);
                            FrameLayout adPlaceHolderLay = rootView.findViewById(R.id.fl_adplaceholder);
                            adPlaceHolderLay.setVisibility(View.VISIBLE);
                            UnifiedNativeAdView adView =
                                    (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_native_admob, null);
                            VideoController videoController = unifiedNativeAd.getVideoController();
                            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                @Override
                                public void onVideoEnd() {
                                    super.onVideoEnd();
                                }
                            });
                            MediaView mediaView = adView.findViewById(R.id.ad_media);
                            ImageView mainImageView = adView.findViewById(R.id.ad_image);
                            // The image and the media area share the same height. For a 1920-pixel
                            // screen that is 1920 * 180 / 1280 = 270 pixels.
                            int imageHeight = screenHeight * 180 / 1280;
                            LinearLayout.LayoutParams mainImageParam = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                            mainImageParam.height = imageHeight;
                            LinearLayout.LayoutParams adImageParam = (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
                            adImageParam.height = imageHeight;
                            // Only one of the two views is shown. Video ads bind the MediaView and
                            // hide the ImageView; otherwise the ImageView is bound and shows the
                            // first image, if the ad supplies any.
                            if (videoController.hasVideoContent()) {
                                adView.setMediaView(mediaView);
                                mainImageView.setVisibility(View.GONE);
                                videoController.getAspectRatio();

                            } else {
                                adView.setImageView(mainImageView);
                                mediaView.setVisibility(View.GONE);
                                List<NativeAd.Image> images = unifiedNativeAd.getImages();
                                if (images.size() > 0) {
                                    mainImageView.setImageDrawable(images.get(0).getDrawable());
                                }
                            }
                            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

                            // The icon and the advertiser are optional ad assets. Each view is
                            // hidden when its asset is null and shown again when present, because
                            // a reused view may still be hidden.
                            if (unifiedNativeAd.getIcon() == null) {
                                adView.getIconView().setVisibility(View.GONE);
                            } else {
                                ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                adView.getIconView().setVisibility(View.VISIBLE);
                            }

                            if (unifiedNativeAd.getAdvertiser() == null) {
                                adView.getAdvertiserView().setVisibility(View.GONE);
                            } else {
                                ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                                adView.getAdvertiserView().setVisibility(View.VISIBLE);
                            }
                            // Binds the ad only after every asset view is registered and filled.
                            adView.setNativeAd(unifiedNativeAd);
                            adPlaceHolderLay.removeAllViews();
                            adPlaceHolderLay.addView(adView);
                        }
                    });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader1 = builder.withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
            adLoader1.loadAd(new AdRequest.Builder().build());
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_btn:
                // API 26 and later take a VibrationEffect: 70 ms at amplitude 10 out of 255. Older
                // releases use the plain duration call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(70, 10));
                } else {
                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(70);
                }
                // With no network, the user gets an error dialog and the SDK is not called at all.
                if (vpn_CheckInternetConnection.isNetworkAvailable(getActivity())) {
                    checkConnection(new Callback<Boolean>() {
                        @Override
                        public void a(Boolean aBoolean) {
                            // checkConnection passes true only for VPNState.CONNECTED. Any other
                            // state, or a state query that fails, leads to connectVpn.
                            if (aBoolean) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                                builder.setTitle("Disconnect");
                                builder.setMessage("Do you want to disconnect ?");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Lets the next CONNECTED update take the resumeConnect
                                        // branch in refreshState again.
                                        resumeConnect = true;
                                        // "m_ui" is the same string that connectVpn sets on its
                                        // session builder. When the call completes, polling stops;
                                        // an error redraws the state and goes to handleError.
                                        HydraSdk.a("m_ui", new CompletableCallback() {
                                            @Override
                                            public void a() {
                                                stopPolling();
                                            }

                                            @Override
                                            public void a(HydraException error) {
                                                refreshState();
                                                handleError(error);
                                            }
                                        });
                                        dialog.dismiss();
                                        Intent intent = new Intent(getActivity(), vpn_ServerDetailActivity.class);
                                        // These writes run right after the call above is made,
                                        // without waiting for its callback. The usage strings are
                                        // whatever the last traffic update left in the fields.
                                        networkPrefsEditor.putString("dupload", uploadUsage);
                                        networkPrefsEditor.putString("ddownload", downloadUsage);
                                        try {
                                            // Takes the address of the first server in the list.
                                            // Any exception, such as an empty list or an element
                                            // that is not a CredentialsServer, is printed and the
                                            // key is left unwritten.
                                            networkPrefsEditor.putString("dipaddress", ((CredentialsServer) HydraSdk.d().getServers().get(0)).getAddress());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        networkPrefsEditor.putString("dcontryname", countryName);
                                        networkPrefsEditor.putInt("dcontryflag", countryFlag);
                                        networkPrefsEditor.apply();
                                        startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog disconnect_dialog = builder.create();
                                disconnect_dialog.show();
                            } else {
                                connectVpn();
                            }
                        }

                        @Override
                        public void a(HydraException error) {
                        }
                    });
                } else {
                    showErrorDialog(getString(R.string.network_error), getString(R.string.check_internet));
                }
                break;

            case R.id.select_server_lay:
                if (vpn_CheckInternetConnection.isNetworkAvailable(getActivity())) {
                    // The result comes back in onActivityResult under SERVER_CHOOSE_CODE.
                    startActivityForResult(new Intent(getActivity(), vpn_SelectAvailableServer.class), SERVER_CHOOSE_CODE);
                } else {
                    showErrorDialog(getString(R.string.network_error), getString(R.string.check_internet));
                }
                break;
        }
    }

    private void showErrorDialog(String title, String message) {
        // One shared dialog for errors, with a single dismiss button. It needs a live activity,
        // like the rest of the fragment.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.ok__, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling is resumed only when the SDK reports CONNECTED. If the state query fails,
        // nothing happens.
        checkConnection(new Callback<Boolean>() {
            @Override
            public void a(Boolean connection) {
                if (connection) {
                    startPolling();
                }
            }

            @Override
            public void a(HydraException error) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here keeps the poll loop from running while the fragment is not in the
        // foreground. stopPolling also redraws once.
        stopPolling();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This fragment is handed to the SDK as both a TrafficListener and a VpnStateListener.
        // onStop makes the matching calls for the same two roles.
        HydraSdk.a((TrafficListener) this);
        HydraSdk.b((VpnStateListener) this);
    }

    @Override
    public void onStop() {
        super.onStop();
        HydraSdk.a((VpnStateListener) this);
        HydraSdk.b((TrafficListener) this);
    }

    public void startPolling() {
        // Clears any pending run first, so calling this twice does not double the poll rate.
        stopPolling();
        handler.post(pollRunnable);
    }

    public void stopPolling() {
        handler.removeCallbacks(pollRunnable);
        // Redraws once after stopping, so the button reflects the current state rather than the
        // last poll.
        refreshState();
    }

    public void refreshState() {
        // The state arrives asynchronously. The button, the progress frame and the status text are
        // only changed inside this callback, and an error from the query leaves the UI as it was.
        HydraSdk.c(new Callback<VPNState>() {
            @Override
            public void a(VPNState state) {
                switch (state) {
                    case IDLE:
                        connectingProgress.setVisibility(View.GONE);
                        connectButton.setVisibility(View.VISIBLE);
                        connectButton.setEnabled(true);
                        connectButton.setImageResource(R.drawable.ic_connect);
                        connectionStateText.setText(R.string.disconnected);
                        selectedCountryFlag.setImageResource(R.drawable.ic_internet);
                        break;
                    case CONNECTED:
                        // Each of the three branches shows the same connected UI. Only the first
                        // also clears resumeConnect; it runs when no transaction details or
                        // product id are stored and the flag is still set.
                        if (purchasePref.getTransactionDetailsOffline().equals("") && purchasePref.getProductId().equals("")) {
                            if (resumeConnect) {
                                resumeConnect = false;
                                connectingProgress.setVisibility(View.GONE);
                                connectButton.setVisibility(View.VISIBLE);
                                connectButton.setEnabled(true);
                                connectButton.setImageResource(R.drawable.ic_disconnect);
                                connectionStateText.setText(R.string.connected);
                            } else {
                                connectingProgress.setVisibility(View.GONE);
                                connectButton.setVisibility(View.VISIBLE);
                                connectButton.setEnabled(true);
                                connectButton.setImageResource(R.drawable.ic_disconnect);
                                connectionStateText.setText(R.string.connected);
                            }
                        } else {
                            connectingProgress.setVisibility(View.GONE);
                            connectButton.setVisibility(View.VISIBLE);
                            connectButton.setEnabled(true);
                            connectButton.setImageResource(R.drawable.ic_disconnect);
                            connectionStateText.setText(R.string.connected);
                        }
                        break;
                    // All three connecting states share one look: the spinner is shown and the
                    // button is hidden and disabled, so no second connect can start.
                    case CONNECTING_VPN:
                    case CONNECTING_CREDENTIALS:
                    case CONNECTING_PERMISSIONS:
                        connectingProgress.setVisibility(View.VISIBLE);
                        connectButton.setVisibility(View.GONE);
                        connectionStateText.setText(R.string.connecting);
                        connectButton.setEnabled(false);
                        break;
                    // Paused only disables the button and changes the text. The icon and the
                    // spinner keep whatever the previous state set.
                    case PAUSED:
                        connectButton.setEnabled(false);
                        connectionStateText.setText(R.string.paused);
                        break;
                }
            }

            @Override
            public void a(HydraException error) {
            }
        });

        // The label is chosen from serverName, not from the value the callback receives. An empty
        // serverName, the initial value, shows the select_server prompt.
        checkSelectedServer(new Callback<String>() {
            @Override
            public void a(String connectedServer) {
                // Posted to the UI thread because this callback may come from the SDK's own
                // thread. The HydraException overload below sets the text directly.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectedServerText.setText(serverName.equals("") ? getString(R.string.select_server) : serverName);
                    }
                });
            }

            @Override
            public void a(HydraException error) {
                selectedServerText.setText(R.string.select_server);
            }
        });
    }

    public void showToast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    public String uploadUsage;
    public String downloadUsage;

    /**
     * Redraws the state on every traffic update and keeps formatted strings of both counters for
     * the disconnect flow.
     */
    @Override
    public final void a(long bytesTx, long bytesRx) {
        refreshState();
        uploadUsage = vpn_SizeConverter.formatSize(bytesTx);
        downloadUsage = vpn_SizeConverter.formatSize(bytesRx);

        float usage = getActivity().getPreferences(Context.MODE_PRIVATE).getFloat("totaldatausagesize", 0);
        // Long division by 1024 truncates before the float add. 3000 adds 2, and any value below
        // 1024 adds nothing.
        usage += bytesTx / 1024;
        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putFloat("totaldatausagesize", usage);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    @Override
    public void vpnStateChanged(@NonNull VPNState vpnState) {
        refreshState();
    }

    @Override
    public void vpnError(@NonNull HydraException e) {
        refreshState();
        handleError(e);
    }

    private void initSdk() {
        ((vpn_MyApplication) getActivity().getApplication()).saveServerConfig("https://backend.northghost.com", "YOUR_CARRIER_ID");
        authenticate();
    }

    private void authenticate() {
        // Both outcomes redraw the state. Only an error also goes to handleError, which can call
        // initSdk again if authorization is refused.
        HydraSdk.a(AuthMethod.a(), new Callback() {
            @Override
            public void a(HydraException error) {
                refreshState();
                handleError(error);
            }

            @Override
            public void a(Object result) {
                refreshState();
            }
        });
    }

    private void checkConnection(Callback<Boolean> callback) {
        HydraSdk.c(new Callback<VPNState>() {
            @Override
            public void a(VPNState state) {
                // Collapses the state to a boolean that is true only for CONNECTED. A failed query
                // reports false, so callers treat it as disconnected and do not see the error.
                callback.a(state == VPNState.CONNECTED);
            }

            @Override
            public void a(HydraException error) {
                callback.a(false);
            }
        });
    }

    public void connectVpn() {
        // When the check fails, it shows the check-internet toast and runs initSdk again instead
        // of connecting.
        if (HydraSdk.a()) {
            // The spinner replaces the button before the request starts. Both callbacks below hide
            // the spinner and show the button again.
            connectingProgress.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.GONE);
            // Two wildcard domains are passed to a DNS bypass rule built into the session config.
            List<String> bypassDomains = new LinkedList<>();
            bypassDomains.add("*facebook.com");
            bypassDomains.add("*wtfismyip.com");
            SessionConfig.Builder builder = new SessionConfig.Builder();
            builder.b = "m_ui";
            // serverCode is empty until a server is picked, and it is reset to empty when a
            // reconnect in onActivityResult fails.
            builder.c = serverCode;
            HydraSdk.a(
                    builder.a(DnsRule.Builder.bypass()
                            .fromDomains(bypassDomains))
                            .a(),
                    new Callback() {
                        @Override
                        public void a(HydraException error) {
                            // On failure the connect icon comes back and the error is shown. On
                            // success the disconnect icon is set and polling starts.
                            connectButton.setImageResource(R.drawable.ic_connect);
                            connectingProgress.setVisibility(View.GONE);
                            connectButton.setVisibility(View.VISIBLE);
                            refreshState();
                            handleError(error);
                        }

                        @Override
                        public void a(Object result) {
                            connectButton.setImageResource(R.drawable.ic_disconnect);
                            connectingProgress.setVisibility(View.GONE);
                            connectButton.setVisibility(View.VISIBLE);
                            startPolling();
                        }
                    });
        } else {
            showToast(getString(R.string.check_internet));
            initSdk();
        }
    }

    private void checkSelectedServer(Callback<String> callback) {
        HydraSdk.c(new Callback<VPNState>() {
            @Override
            public void a(VPNState state) {
                // Session details are fetched only while CONNECTED. In every other state the
                // callback gets the current serverCode.
                if (state == VPNState.CONNECTED) {
                    HydraSdk.e(new Callback<SessionInfo>() {
                        @Override
                        public void a(SessionInfo info) {
                            callback.a(CredentialsCompat.d(info.d));
                            // Once a session exists, the label and the flag come from the activity
                            // preferences saved in onActivityResult, not from the session details.
                            countryName = getSavedCountryName();
                            selectedServerText.setText(countryName);
                            // Falls back to the ic_internet drawable when no flag was saved. The
                            // value is also kept in countryFlag for the disconnect flow.
                            countryFlag = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("countryflag", R.drawable.ic_internet);
                            selectedCountryFlag.setImageResource(countryFlag);
                        }

                        @Override
                        public void a(HydraException error) {
                            callback.a(serverCode);
                        }
                    });

                } else {
                    callback.a(serverCode);
                }
            }

            @Override
            public void a(HydraException error) {
                // Sends the query error to the caller's HydraException overload. In refreshState
                // that resets the label to the select_server prompt.
                callback.a(error);
            }
        });
    }

    public void handleError(@NonNull Throwable throwable) {
        // NetworkRelatedException is matched first and shows nothing. Any throwable that matches
        // none of the three types is ignored as well.
        if (throwable instanceof NetworkRelatedException) {
        } else if (throwable instanceof VPNException) {
            VPNException vpnException = (VPNException) throwable;
            // Code 191 shows client_trafic_exceed, -7 user_cancle_permission, -5
            // user_revoke_permissions and 181 connection_with_server_lost. Any other code shows
            // error_in_vpn_service.
            switch (vpnException.getCode()) {
                case 191:
                    showToast(getString(R.string.client_trafic_exceed));
                    break;
                case -7:
                    showToast(getString(R.string.user_cancle_permission));
                    break;
                case -5:
                    showToast(getString(R.string.user_revoke_permissions));
                    break;
                case 181:
                    showToast(getString(R.string.connection_with_server_lost));
                    break;
                default:
                    showToast(getString(R.string.error_in_vpn_service));
            }

        } else if (throwable instanceof ApiHydraException) {
            ApiHydraException ex = (ApiHydraException) throwable;
            // The content string is used directly as a switch key. A null content would throw
            // NullPointerException here.
            switch (ex.getContent()) {
                case "TRAFFIC_EXCEED":
                    showToast(getString(R.string.server_unavailable));
                    break;
                case "NOT_AUTHORIZED":
                    try {
                        // Runs initSdk again, saving the config and authenticating. Only an
                        // exception thrown while starting that chain shows user_unauthorized; a
                        // later authentication error comes back through authenticate's callback.
                        initSdk();
                    } catch (Exception e) {
                        showToast(getString(R.string.user_unauthorized));
                    }
                    break;
                default:
                    showToast(getString(R.string.other_errors));
            }
        }


    }

    public String countryName;
    public int countryFlag;
    /**
     * Both start as empty strings. An empty serverName makes the label show the select_server
     * prompt.
     */
    public String serverCode = "";
    public String serverName = "";
    FrameLayout hybridAdsLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code is used. Cancelled results and other
        // requests leave the current selection unchanged.
        if (requestCode == SERVER_CHOOSE_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // getStringExtra returns null when the extra is missing, and these fields keep
                // that null.
                serverCode = data.getStringExtra("AvailableServerCode");
                serverName = data.getStringExtra("AvailableServerName");
                countryFlag = data.getIntExtra("AvailableServerFlag", R.drawable.ic_internet);
                selectedCountryFlag.setImageResource(countryFlag);
                String countryname = serverName;

                // Saved to the activity's private preferences under "countryname" and
                // "countryflag". checkSelectedServer reads them back while connected.
                SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                editor.putString("countryname", countryname);
                editor.commit();

                int flag = data.getIntExtra("AvailableServerFlag", R.drawable.ic_internet);
                SharedPreferences.Editor editor1 = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                editor1.putInt("countryflag", flag);
                editor1.commit();

                countryName = serverName;
                selectedServerText.setText(serverName);
                // Only an active connection is restarted. When disconnected, the new selection is
                // just stored and used on the next connect.
                HydraSdk.c(new Callback<VPNState>() {
                    @Override
                    public void a(VPNState state) {
                        if (state == VPNState.CONNECTED) {
                            showToast(getString(R.string.reconnecting_vpn) + serverCode);
                            // Uses the same "m_ui" string as connectVpn. Both outcomes call
                            // connectVpn, but an error first clears serverCode, so that attempt
                            // uses an empty code instead of the new one.
                            HydraSdk.a("m_ui", new CompletableCallback() {
                                @Override
                                public void a() {
                                    connectVpn();
                                }

                                @Override
                                public void a(HydraException error) {
                                    serverCode = "";
                                    connectVpn();
                                }
                            });
                        }
                    }

                    @Override
                    public void a(HydraException error) {

                    }
                });
            }
        }
    }

    public String getSavedCountryName() {
        // Returns "United State" when nothing was saved yet, for example when the VPN is connected
        // before any server is picked.
        return getActivity().getPreferences(Context.MODE_PRIVATE).getString("countryname", "United State");
    }

}
