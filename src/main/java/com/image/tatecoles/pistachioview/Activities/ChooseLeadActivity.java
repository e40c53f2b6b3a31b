/*
 * Shows the customer's leads fetched from the server and lets the user either pick an existing
 * lead or type a title for a new one, then moves on to the add-lead or send screen. onCreate reads
 * passableObject from the intent, takes the customer id from it and starts requestLeadData;
 * processData fills three parallel lists that updateAdapter hands to a fresh LeadListAdapter. The
 * title field, the next button, the selection flags, passableObject and the context are static, so
 * the static checkNext, onAddLead, onSend and lostConnection read whatever the most recent
 * onCreate stored. checkNext rebinds the next button on every text change, so the button always
 * reflects the current title and selection.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.image.tatecoles.pistachioview.Adapters.LeadListAdapter;
import com.image.tatecoles.pistachioview.Interfaces.OnAddLead;
import com.image.tatecoles.pistachioview.Interfaces.OnSend;
import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Network.URLRequest;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLeadActivity extends AppCompatActivity implements OnAddLead, OnSend {

    static ImageView backButton;

    /**
     * Static so the static checkNext and onAddLead can read the typed title without an instance;
     * each onCreate overwrites it with the new screen's view.
     */
    public static EditText leadTitleEdit;

    /**
     * Customer id from passableObject, sent as the parameter of the leads request.
     */
    static long id;
    static TextView next;

    /**
     * Reset to false in onCreate; checkNext treats true as "an existing lead has been chosen" when
     * the title field is empty.
     */
    public static Boolean isLeadSelected;

    JSONArray jsonArray;
    JSONObject jsonObject;

    TextView leadTitle;

    /**
     * titles, uploaded and ids are parallel: index i in each list describes the same lead, in
     * server order.
     */
    List<String> titles;
    List<String> uploaded;
    List<Long> ids;

    /**
     * -1 means no row is highlighted; the value survives rotation through onSaveInstanceState and
     * is cleared whenever the title field gains focus.
     */
    public static int leadSelectedPosition = -1;
    LeadListAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Static so the static helpers can start activities and reach system services; they point at
     * the last created instance.
     */
    static Context mContext;
    static Activity mActivity;

    /**
     * Carried in every intent this screen starts; the send path stores the chosen lead in it
     * before leaving.
     */
    static PassableObject passableObject;

    static Lead passableLead;

    boolean fromSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset explicitly because the static field otherwise keeps the value from an earlier
        // instance of this screen.
        leadSelectedPosition = -1;

        mContext = this;
        mActivity = this;

        isLeadSelected = false;

        titles = new ArrayList<>();
        uploaded = new ArrayList<>();
        ids = new ArrayList<>();

        setContentView(R.layout.activity_choose_lead);

        // The intent must carry passableObject with a customer, since the next line dereferences
        // it.
        passableObject = getIntent().getParcelableExtra("passableObject");

        id = passableObject.customer.id;

        fromSend = getIntent().getBooleanExtra("fromSend", false);

        // The request is started before the views are looked up; its results are handled later on
        // the UI thread.
        requestLeadData();

        backButton = findViewById(R.id.back_button);
        next = findViewById(R.id.next);

        leadTitleEdit = findViewById(R.id.lead_title_edit);
        leadTitleEdit.setSelected(false);

        leadTitle = findViewById(R.id.lead_title);

        int colorDeepPink = getResources().getColor(R.color.colorDeepPink);

        backButton.setColorFilter(colorDeepPink, PorterDuff.Mode.SRC_ATOP);

        // Gaining focus switches to "new lead" mode: the label shows, the hint clears and any
        // highlighted row is dropped by resetting the position and rebuilding the adapter. Losing
        // focus restores the hint and hides the keyboard.
        leadTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    leadTitleEdit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edit_text_login_2));
                    leadTitle.setVisibility(View.VISIBLE);
                    leadTitleEdit.setHint(null);

                    leadSelectedPosition = -1;

                    updateAdapter();

                } else {
                    leadTitleEdit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edit_text_login_1));
                    leadTitle.setVisibility(View.INVISIBLE);
                    leadTitleEdit.setHint("Lead Title");

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        leadTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkNext();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        // Restored after the request was started, so any later updateAdapter call highlights the
        // saved row.
        if (savedInstanceState != null) {
            leadSelectedPosition = savedInstanceState.getInt("leadSelectedPosition", -1);
        }

    }

    public void onBackClicked() {
        this.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("leadSelectedPosition", leadSelectedPosition);
    }

    /**
     * Chooses one of three states: a non-empty typed title wins, making next pink and leading to
     * the add-lead screen; otherwise a selected lead makes next pink and leads to sending;
     * otherwise next turns grey and its click listener is removed. For example, with a row
     * selected and "A" typed, the first branch applies.
     */
    public static void checkNext() {
        if (!leadTitleEdit.getText().toString().equals("")) {
            next.setTextColor(Color.parseColor("#E6007E"));
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkConnection()) {
                        onAddLead();
                    } else {
                        // Code 3 marks the add-lead path; LostConnectionActivity receives it with
                        // passableObject.
                        lostConnection(3);
                    }
                }
            });

        } else if (isLeadSelected) {
            next.setTextColor(Color.parseColor("#E6007E"));
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The lead is built at click time from LeadListAdapter's static selection, so
                    // it reflects the latest choice rather than the one present when checkNext
                    // ran.
                    passableLead = new Lead(LeadListAdapter.idSelected, LeadListAdapter.titleSelected);
                    passableObject.setLead(passableLead);

                    if (checkConnection()) {
                        // The lead reaches the next screen inside passableObject, set just above;
                        // the argument itself is not put into the intent.
                        onSend(passableLead);
                    } else {
                        lostConnection(4);
                    }

                }
            });

        } else {
            next.setTextColor(Color.parseColor("#bebebe"));
            next.setOnClickListener(null);
        }
    }

    public static void onAddLead() {
        // The typed title travels as the "title" extra alongside passableObject.
        mContext.startActivity(new Intent(mContext, AddLeadActivity.class).putExtra("passableObject", passableObject).putExtra("title", leadTitleEdit.getText().toString()));
    }

    public static void onSend(Lead lead) {
        mContext.startActivity(new Intent(mContext, SendToCustomerActivity.class).putExtra("passableObject", passableObject));
    }

    /**
     * Fetches the customer's leads; on success the array is stored and processed, on error the
     * first element's message is toasted and a 402 logs the user out.
     */
    public void requestLeadData() {

        final Network network = new Network();
        URLRequest request = new RequestBuilder(this).getLeadsRequest(String.valueOf(id));
        network.makeJSONArrayRequest(request, new Network.NetworkResult<JSONArray>() {
            @Override
            public void onError(Exception e, final JSONArray object) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (object != null) {
                                Toast.makeText(ChooseLeadActivity.this, object.getJSONObject(0).getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        //deal with error
                        if (network.responseCode == 402) {
                            PreferenceManager.getDefaultSharedPreferences(ChooseLeadActivity.this).edit().remove("access_token").apply();
                            LoginActivity.accessToken = "Logged out";
                            startActivity(new Intent(ChooseLeadActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                });

            }

            @Override
            public void onSuccess(final JSONArray object) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null success body is reported as a connection problem and leaves the
                        // list empty.
                        if (object == null) {
                            Toast.makeText(ChooseLeadActivity.this, "Could not connect to online database, please check if connected to internet", Toast.LENGTH_LONG).show();
                        } else {
                            jsonArray = object;
                            processData();
                        }
                    }
                });

            }
        });

    }

    /**
     * Appends one entry per array element to the three lists without clearing them first, then
     * rebuilds the adapter.
     */
    public void processData() {

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject = jsonArray.getJSONObject(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    ids.add(jsonObject.getLong("id"));
                    titles.add(jsonObject.getString("title"));

                    // isNull is true both for a missing key and for JSON null, and either case
                    // gives "N/A" as the upload date.
                    if (!jsonObject.isNull("latest_video")) {
                        uploaded.add(jsonObject.getJSONObject("latest_video").getString("created_at"));
                    } else {
                        uploaded.add("N/A");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs even when jsonArray is null, which shows an empty list.
        updateAdapter();

    }

    /**
     * Builds a new adapter on each call; both branches pass the current position, with -1 meaning
     * no highlighted row. The layout manager is also replaced on each call.
     */
    public void updateAdapter() {

        if (leadSelectedPosition != -1) {
            adapter = new LeadListAdapter(titles, uploaded, ids, leadSelectedPosition);
        } else {
            adapter = new LeadListAdapter(titles, uploaded, ids, -1);
        }

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * True only when there is an active network and it reports being connected.
     */
    public static boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * to identifies the path that lost connection: 3 from adding a lead, 4 from sending an
     * existing one.
     */
    public static void lostConnection(int to) {
        mContext.startActivity(new Intent(mContext, LostConnectionActivity.class).putExtra("passableObject", passableObject).putExtra("to", to));
    }

    @Override
    public void onResume() {

        // An API error check runs each time the screen resumes, before super.onResume.
        CheckForApiError checkForApiError = new CheckForApiError(this, this);
        checkForApiError.sendRequest();

        super.onResume();
    }
}
