/*
 * Shows the VPN server countries the user can pick from and returns the choice to the caller as an
 * activity result. onCreate shows a spinner, passes a list callback to HydraSdk.b and fills a list
 * of localized country names. When that callback receives countries, it matches each one against
 * vpn_Utils.countryCodes and builds vpn_ServerModel rows. For users without a purchase it puts an
 * ad marker row before every sixth match, then reverses the rows and refreshes the adapter.
 * ServerListAdapter draws marker rows as empty placeholders and country rows as a name plus flag,
 * and tapping a country row sets RESULT_OK with that row's fields and finishes.
 */
package com.valtavo.videodownloader.vpn_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.bumptech.glide.Glide;
import com.valtavo.videodownloader.AppInfo;
import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Util.vpn_FreeVPNPurchasePref;
import com.valtavo.videodownloader.vpn_Util.vpn_ServerModel;
import com.valtavo.videodownloader.vpn_Util.vpn_Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class vpn_SelectAvailableServer extends AppCompatActivity {
    private RecyclerView recyclerView;
    public ServerListAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Localized country names, read by the same index as vpn_Utils.countryCodes and
     * vpn_Utils.countryFlags, so their order has to match those arrays entry for entry.
     */
    ArrayList<String> countryNames;
    /**
     * Read inside the list callback to decide whether ad marker rows are inserted.
     */
    public vpn_FreeVPNPurchasePref purchasePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_activity_select_available_server);
        // Keeps the display awake while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.select_server_toolbar);
        toolbar.setTitle(R.string.select_server);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpn_SelectAvailableServer.this.finish();
            }
        });
        this.progressBar = findViewById(R.id.available_server_progress);
        this.recyclerView = findViewById(R.id.avaialble_server_recycler);
        // Tells RecyclerView its own size does not depend on adapter contents, so adapter updates
        // need no relayout of the list itself.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with null lists, so getItemCount reports zero rows until the callback
        // fills them.
        this.adapter = new ServerListAdapter();
        this.recyclerView.setAdapter(this.adapter);
        // The spinner stays visible and the list stays hidden until either callback branch calls
        // showServerList.
        this.progressBar.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.INVISIBLE);
        HydraSdk.b(new Callback<List<Country>>() {
            @Override
            public void a(List list) {
                vpn_SelectAvailableServer.this.showServerList();
                ServerListAdapter adapter = vpn_SelectAvailableServer.this.adapter;
                adapter.countries = new ArrayList();
                adapter.servers = new ArrayList();
                adapter.countries.addAll(list);
                if (adapter.countries.size() > 0) {
                    int serverCount = 0;
                    for (int pos = 0; pos < adapter.countries.size(); pos++) {
                        // Each country is checked against every known code, ignoring case. A
                        // country whose code is not in countryCodes produces no row, and the
                        // matching index selects the code, name and flag from the parallel arrays.
                        for (int codeIndex = 0; codeIndex <= vpn_Utils.countryCodes.length - 1; codeIndex++) {
                            if (adapter.countries.get(pos).getCountry().equalsIgnoreCase(vpn_Utils.countryCodes[codeIndex])) {
                                // every sixth server gets an ad slot before it, unless the user has purchased
                                if (serverCount % 6 == 0) {
                                    // Ads count as not purchased only when both the stored
                                    // transaction details and the product id equal the empty
                                    // string. Example with 8 matches and no purchase: marker, c0
                                    // to c5, marker, c6, c7, which gives 10 rows.
                                    if (vpn_SelectAvailableServer.this.purchasePref.getTransactionDetailsOffline().equals("") && vpn_SelectAvailableServer.this.purchasePref.getProductId().equals("")) {
                                        adapter.servers.add(new vpn_ServerModel("admob", "admob", 100));
                                    }
                                    adapter.servers.add(new vpn_ServerModel(vpn_Utils.countryCodes[codeIndex], vpn_SelectAvailableServer.this.countryNames.get(codeIndex), vpn_Utils.countryFlags[codeIndex]));
                                } else {
                                    adapter.servers.add(new vpn_ServerModel(vpn_Utils.countryCodes[codeIndex], vpn_SelectAvailableServer.this.countryNames.get(codeIndex), vpn_Utils.countryFlags[codeIndex]));
                                }
                                // Only matched countries advance the count, so marker spacing
                                // follows the countries that are shown, not the raw list.
                                serverCount++;
                            }
                        }
                    }
                }
                // Reversing puts the last matched country first. In the 8-match example the order
                // becomes c7, c6, marker, c5 to c0, marker, so each marker ends up after its group
                // of countries.
                Collections.reverse(adapter.servers);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void a(HydraException hydraException) {
                vpn_SelectAvailableServer.this.showServerList();
            }
        });
        this.purchasePref = new vpn_FreeVPNPurchasePref(this);
        this.countryNames = new ArrayList<>();
        this.countryNames.add(getString(R.string.country_norway));
        this.countryNames.add(getString(R.string.country_germany));
        this.countryNames.add(getString(R.string.country_hong_kong));
        this.countryNames.add(getString(R.string.country_russia));
        this.countryNames.add(getString(R.string.country_japan));
        this.countryNames.add(getString(R.string.country_denmark));
        this.countryNames.add(getString(R.string.country_france));
        this.countryNames.add(getString(R.string.country_ukrine));
        this.countryNames.add(getString(R.string.country_brazil));
        this.countryNames.add(getString(R.string.country_sweden));
        this.countryNames.add(getString(R.string.country_singapure));
        this.countryNames.add(getString(R.string.country_indonseia));
        this.countryNames.add(getString(R.string.country_united_kingdom));
        this.countryNames.add(getString(R.string.country_ireland));
        this.countryNames.add(getString(R.string.country_canada));
        this.countryNames.add(getString(R.string.country_united_state));
        this.countryNames.add(getString(R.string.switzerland));
        this.countryNames.add(getString(R.string.country_india));
        this.countryNames.add(getString(R.string.country_mexico));
        this.countryNames.add(getString(R.string.country_italy));
        this.countryNames.add(getString(R.string.country_spain));
        this.countryNames.add(getString(R.string.country_argentina));
        this.countryNames.add(getString(R.string.country_australia));
        this.countryNames.add(getString(R.string.country_czech_repblic));
        this.countryNames.add(getString(R.string.country_romaina));
        this.countryNames.add(getString(R.string.country_netherland));
        this.countryNames.add(getString(R.string.country_turkey));
        AppInfo.setupActivity(this);
    }

    /**
     * Called from both callback branches to swap the spinner for the list.
     */
    public final void showServerList() {
        this.progressBar.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    public class ServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The raw countries from the callback, kept only as the source for building servers.
         */
        List<Country> countries;
        /**
         * The displayed rows in their final order, ad markers included; null until the success
         * callback runs.
         */
        public List<vpn_ServerModel> servers;



        class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            TextView countryNameView;
            ImageView flagView;

            class ServerClickListener implements View.OnClickListener {
                ServerClickListener() {
                }

                @Override
                public void onClick(View view) {
                    // The tapped row's current index in servers. Marker rows never get this
                    // listener because they use AdsViewHolder.
                    int position = ViewHolder.this.getAdapterPosition();
                    Intent result = new Intent();
                    // The extras carry the row's name, address and port fields under keys that
                    // label them as code, name and flag.
                    result.putExtra("AvailableServerCode", ServerListAdapter.this.servers.get(position).name);
                    result.putExtra("AvailableServerName", ServerListAdapter.this.servers.get(position).address);
                    result.putExtra("AvailableServerFlag", ServerListAdapter.this.servers.get(position).port);
                    vpn_SelectAvailableServer.this.setResult(RESULT_OK, result);
                    vpn_SelectAvailableServer.this.finish();
                }
            }

            ViewHolder(View view) {
                super(view);
                this.countryNameView = view.findViewById(R.id.server_country_name);
                this.flagView = view.findViewById(R.id.country_flag);
                view.setOnClickListener(new ServerClickListener());
            }
        }

        class AdsViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

            AdsViewHolder(View view) {
                super(view);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Type 1 is the ad marker reported by getItemViewType. It gets a full-width, centered,
            // empty horizontal LinearLayout built in code instead of an inflated layout.
            if (i == 1) {

                LinearLayout adRow = new LinearLayout(vpn_SelectAvailableServer.this);
                adRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;

                adRow.setLayoutParams(layoutParams);
                adRow.setGravity(Gravity.CENTER);
                return new AdsViewHolder(adRow);
            } else {
                return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vpn_country_server_list, viewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // Marker holders are skipped, so placeholder rows bind nothing.
            if (holder.getItemViewType() != 1 && holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;
                if (this.servers != null && this.servers.size() > 0) {
                    viewHolder.countryNameView.setText((this.servers.get(i)).address);

                    // For country rows, port holds the flag value from vpn_Utils.countryFlags, and
                    // Glide treats the boxed Integer as a drawable resource id.
                    Glide.with(vpn_SelectAvailableServer.this).load(Integer.valueOf(this.servers.get(i).port)).into(viewHolder.flagView);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A marker is recognised only when name is "admob" and port is 100 together, which are
            // exactly the values the list callback gives marker rows.
            if (servers.get(position).name.equals("admob") && servers.get(position).port == 100) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero while servers is null, so binding and getItemViewType are not reached
            // before the success callback has built the list.
            return this.servers != null ? this.servers.size() : 0;
        }
    }
}
