package com.image.tatecoles.pistachioview.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.image.tatecoles.pistachioview.Adapters.CustomerListAdapter;
import com.image.tatecoles.pistachioview.Interfaces.OnAddCustomCustomer;
import com.image.tatecoles.pistachioview.Interfaces.OnAddCustomer;
import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Network.URLRequest;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists customers from the server. The first page loads on create, more pages load as the user
 * scrolls near the end, and search text is sent to the server after a pause in typing. Picking a
 * row moves on to ChooseLeadActivity.
 */
public class CustomerListActivity extends AppCompatActivity implements OnAddCustomer, OnAddCustomCustomer {

    /**
     * These start unequal so that getNextPage does not treat the list as complete before the first
     * response has set both values.
     */
    int currentPage = 0;
    int lastPage = 1;

    //passable object
    static PassableObject passableObject;

    //fromSend
    Boolean fromSend;

    //context
    static Context mContext;

    //view objects
    Button addButton;
    ImageView backButton;
    EditText searchBar;
    ProgressBar progressBar;

    //JSON objects
    JSONArray jsonArray;
    JSONObject jsonObject;

    //base data
    List<String> fullNames;
    List<String> firstNames;
    List<String> secondNames;
    List<String> emails;
    List<Long> ids;

    //extra data
    List<Boolean> needLetter;
    List<String> letters;

    //current data
    List<String> currentFullNames;
    List<String> currentFirstNames;
    List<String> currentSecondNames;
    List<String> currentEmails;
    List<Long> currentIds;

    //adapter
    RecyclerView recyclerView;
    CustomerListAdapter customerListAdapter;

    //search
    Boolean firstUpdate;
    Timer timer;

    //loading
    private Boolean gettingNextPage;

    /**
     * The adapter and timer are created here so that processData and the search watcher can use
     * them before any data arrives. firstUpdate makes the first processData call build the list
     * through setUpAdapter.
     */
    public CustomerListActivity() {
        customerListAdapter = new CustomerListAdapter();
        firstUpdate = true;
        timer = new Timer();
        gettingNextPage = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_customer_list);

        //get customer lists
        firstNames = new ArrayList<>();
        secondNames = new ArrayList<>();
        fullNames = new ArrayList<>();
        ids = new ArrayList<>();
        emails = new ArrayList<>();

        // This request is asynchronous. The lists below are still empty here and are filled later
        // on the UI thread by processData.
        requestCustomersData();

        // These assign references, so each current list is the same object as its base list until
        // processData replaces currentFullNames with a filtered copy.
        currentFirstNames = firstNames;
        currentSecondNames = secondNames;
        currentFullNames = fullNames;

        //passable Object
        passableObject = getIntent().getParcelableExtra("passableObject");

        //from send
        fromSend = getIntent().getBooleanExtra("fromSend", false);

        addButton = findViewById(R.id.add_button);
        backButton = findViewById(R.id.back_button);
        searchBar = findViewById(R.id.search_bar);
        progressBar = findViewById(R.id.progress_bar);

        int color = getResources().getColor(R.color.colorDeepPink);
        backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check if has connection
                if (checkConnection()) {
                    //check if search bar is empty if it is use onAddCustomer if not then select custom customer create
                    if (searchBar.getText().toString().isEmpty()) {
                        onAddCustomer();
                    } else {
                        onAddCustomCustomer(searchBar.getText().toString());
                    }
                } else {
                    //start lost connection activity
                    startActivity(new Intent(mContext, LostConnectionActivity.class)
                            .putExtra("passableObject", passableObject)
                            .putExtra("to", 1));
                }
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The text is captured now so that the delayed search uses the text as it was at
                // this change.
                final String text = editable.toString();

                // recyclerView is only assigned in setUpAdapter once the first data arrives.
                // Before that the call fails, and the catch absorbs it.
                try {
                    recyclerView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.VISIBLE);

                // A cancelled Timer cannot take new tasks, so a fresh one is made. Each keystroke
                // cancels the pending search, so only the last change followed by 500 ms without
                // input runs a search.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, but search and the view
                        // changes must run on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                search(text);
                                progressBar.setVisibility(View.GONE);
                                try {
                                    recyclerView.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 500);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });

        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // onResume clears focus from the search bar, which reaches this branch and hides
                // the keyboard.
                if(!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });



    }

    @Override
    public void onResume() {
        //check if api has been broken
        new CheckForApiError(this, this).sendRequest();

        searchBar.clearFocus();

        super.onResume();
    }

    /**
     * Sends the text to the server and replaces the list with the results through
     * processData(true). currentPage and lastPage are left unchanged.
     */
    public void search(String text) {
        URLRequest searchRequest =  new RequestBuilder(this).searchCustomersRequest(text);

        final Network network = new Network();
        network.makeJSONObjectRequest(searchRequest, new Network.NetworkResult<JSONObject>() {
            @Override
            public void onError(Exception e, final JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (object != null) {
                                Toast.makeText(CustomerListActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // A 402 from the server ends the session: the stored token is removed, the
                        // token is marked logged out and the user goes back to login. The other two
                        // requests handle 402 the same way.
                        if (network.responseCode == 402) {

                            PreferenceManager.getDefaultSharedPreferences(CustomerListActivity.this).edit().remove("access_token").apply();
                            LoginActivity.accessToken = "Logged out";

                            startActivity(new Intent(CustomerListActivity.this, LoginActivity.class));
                            finish();

                        }
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject object) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (object == null) {
                            Toast.makeText(CustomerListActivity.this, "Could not connect to online database, please check if connected to internet", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                jsonArray = object.getJSONArray("data");
                                processData(true);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        });
    }


    //add customer button click
    @Override
    public void onAddCustomer() {
        //start add customer activity
        startActivity(new Intent(this, AddCustomerActivity.class).putExtra("name", "").putExtra("passableObject", passableObject));
    }

    @Override
    public void onAddCustomCustomer(String name) {

        startActivity(new Intent(this, AddCustomerActivity.class).putExtra("name", name).putExtra("passableObject", passableObject));

    }

    /**
     * Splits on runs of whitespace, so "Ann  Lee" gives "Ann". A leading space gives an empty
     * first token.
     */
    public String getFirstName(String inputString) {
        String[] returnString = inputString.split("\\s+");
        return returnString[0];
    }

    /**
     * The split keeps a trailing empty token, so a name with an empty last part, such as "Ann ",
     * gives "".
     */
    public String getSecondName(String inputString) {
        String[] returnString = inputString.split("\\s+", -1);
        return returnString[1];
    }

    //set up list
    public void setUpAdapter() {
        //create adapter file with data
        customerListAdapter = new CustomerListAdapter(currentFullNames, currentEmails, currentIds, needLetter);
        //set list to the list id
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setAdapter(customerListAdapter);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //check if near the end of the list
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() > currentFullNames.size() - 5) {
                    //check if not currently getting the next page
                    if (!gettingNextPage) {
                        getNextPage();
                    }
                }
            }
        });

    }

    /**
     * Reuses the adapter made in setUpAdapter and hands it the newest lists instead of building a
     * new one.
     */
    public void updateAdapter() {
        customerListAdapter.currentFullNames = currentFullNames;
        customerListAdapter.emails = currentEmails;
        customerListAdapter.ids = currentIds;
        customerListAdapter.needLetter = needLetter;
        customerListAdapter.notifyDataSetChanged();
    }


    //when a row is selected
    public static void onSelectCustomer(String name, Long id) {
        //make customer object
        Customer newCustomer = new Customer(id, name);

        //set passable object to a new passable object with selected in it
        passableObject = new PassableObject(newCustomer, passableObject.video, passableObject.lead, passableObject.id);

        //check connected
        if (checkConnection()) {
            //go to select lead activity
            mContext.startActivity(new Intent(mContext, ChooseLeadActivity.class).putExtra("passableObject", passableObject));
        } else {
            mContext.startActivity(new Intent(mContext, LostConnectionActivity.class).putExtra("passableObject", passableObject).putExtra("to", 2));
        }


    }

    public void onBackClick() {
        finish();
    }

    /**
     * A search still waiting for its pause is dropped with the screen.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Loads the first page. The response's current_page and last_page are kept for getNextPage,
     * and the rows are appended with processData(false).
     */
    public void requestCustomersData() {
        URLRequest customersDataRequest = new RequestBuilder(this).getCustomersRequest();

        final Network network = new Network();
        network.makeJSONObjectRequest(customersDataRequest, new Network.NetworkResult<JSONObject>() {
            @Override
            public void onError(Exception e, final JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (object != null) {
                                Toast.makeText(CustomerListActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(CustomerListActivity.this, "Please check connection", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        if (network.responseCode == 402) {

                            PreferenceManager.getDefaultSharedPreferences(CustomerListActivity.this).edit().remove("access_token").apply();
                            LoginActivity.accessToken = "Logged out";

                            startActivity(new Intent(CustomerListActivity.this, LoginActivity.class));
                            finish();

                        }
                    }
                });

            }

            @Override
            public void onSuccess(final JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //check if server responded
                        if (object == null) {
                            Toast.makeText(CustomerListActivity.this, "Could not connect to online database, please check if connected to internet", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                jsonArray = object.getJSONArray("data");
                                currentPage = object.getInt("current_page");
                                lastPage = object.getInt("last_page");
                                processData(false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * With clear true (search results), the base lists are emptied before filling. With clear
     * false (pages), rows are appended. Every call rebuilds fullNames, needLetter and the filtered
     * lists from the base lists.
     */
    public void processData(Boolean clear) {
        if (clear) {
            //clear the lists of data
            ids.clear();
            firstNames.clear();
            secondNames.clear();
            emails.clear();

            //tell the adapter that we can load more
            customerListAdapter.finishedLoading = true;
        }
        else {
            //this will stop the adapter from trying to load more until the current process has finished
            customerListAdapter.finishedLoading = false;
        }

        //take json objects and put them in the lists of data
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {

                    ids.add(jsonObject.getLong("id"));
                    firstNames.add(jsonObject.getString("first_name"));
                    secondNames.add(jsonObject.getString("last_name"));
                    emails.add(jsonObject.getString("email"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }

        //set up full names
        fullNames.clear();
        // Pairs names by index. For example, "Ann" and "Lee" give "Ann Lee".
        for (int i = 0; i < firstNames.size(); i++) {
            fullNames.add(firstNames.get(i) + " " + secondNames.get(i));
        }

        //set up extra data about customers
        letters = new ArrayList<>();
        // needLetter[i] is true only for the first name, in list order, that starts with a letter
        // not seen before. For example, Ann, Bob, Amy gives true, true, false. The check is
        // case-sensitive, and each first name must be non-empty for substring(0, 1).
        needLetter = new ArrayList<>();
        //work out which letters need dividing lines and what positions they are in.
        for (int i = 0; i < firstNames.size(); i++) {
            //get first letter
            String firstLetterString = firstNames.get(i).substring(0, 1);

            //create boolean to check if letter has been included in letter list
            Boolean letterIsDone = false;
            //check if has already got letter
            for (String letter : letters) {
                //if has letter
                if (firstLetterString.equals(letter)) {
                    letterIsDone = true;
                }
            }

            //check if letter not done
            if (!letterIsDone) {
                //add first letter to list
                letters.add(firstLetterString);
                //set need letter to true
                needLetter.add(true);
            } else {
                //set need letter to false
                needLetter.add(false);
            }

        }

        //update list

        //update current vars
        currentFullNames = new ArrayList<>();
        // A new list is made on every call, so after the first call currentFullNames no longer
        // shares storage with fullNames.
        currentEmails = new ArrayList<>();
        currentIds = new ArrayList<>();


        //filter search results

        //lower case search
        String searchString = this.searchBar.getText().toString().toLowerCase();

        //go through all the full names
        int counter = 0;
        // A name is kept if it equals the search ignoring case, if the search contains a space and
        // appears in the lowercased name, or if either word starts with the search. For example,
        // "le" keeps "Ann Lee" through "Lee". An empty search keeps every name, because
        // startsWith("") is true. counter keeps each email and id aligned with its name.
        for (String name : fullNames) {
            //check if full name matches the whole search
            if (name.equalsIgnoreCase(searchString) || (searchString.contains(" ") && name.toLowerCase().contains(searchString))) {
                currentFullNames.add(name);
                currentEmails.add(emails.get(counter));
                currentIds.add(ids.get(counter));
            } else {
                /*
                    otherwise check if the search matches the start of
                    the first or second part of the name
                 */
                if (getFirstName(name).toLowerCase().startsWith(searchString) ||
                        getSecondName(name).toLowerCase().startsWith(searchString)) {

                    currentFullNames.add(name);
                    currentEmails.add(emails.get(counter));
                    currentIds.add(ids.get(counter));
                }
            }
            counter++;
        }

        //check if first update
        if (firstUpdate) {
            //if it is first update then we need to set up the list using setUpAdapter
            firstUpdate = false;
            setUpAdapter();
        } else {
            //if not first update then update list using updateAdapter.
            updateAdapter();
        }

    }

    /**
     * Static and uses mContext, so it needs onCreate to have run first. Returns false when there
     * is no active network.
     */
    static public boolean checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Stops at the last page and tells the adapter loading is finished. Does nothing while a
     * search is active, because search results are not paged here. Otherwise it requests page
     * currentPage + 1, so if currentPage is 2 it asks for page 3.
     */
    private void getNextPage() {

        //check if the api is telling us we are on the last page
        if (currentPage == lastPage) {
            customerListAdapter.finishedLoading = true;
            customerListAdapter.notifyDataSetChanged();
            return;
        }

        //check if there is already a search
        if (!searchBar.getText().toString().isEmpty()) {
            return;
        }

        //set getting next page to true
        gettingNextPage = true;

        //url request
        URLRequest getCustomersRequest = new RequestBuilder(this).getCustomersRequest(currentPage + 1);


        final Network network = new Network();
        network.makeJSONObjectRequest(getCustomersRequest, new Network.NetworkResult<JSONObject>() {
            @Override
            public void onError(Exception e, final JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gettingNextPage = false;

                        try {
                            if (object != null) {
                                Toast.makeText(CustomerListActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        if (network.responseCode == 402) {

                            PreferenceManager.getDefaultSharedPreferences(CustomerListActivity.this).edit().remove("access_token").apply();
                            LoginActivity.accessToken = "Logged out";

                            startActivity(new Intent(CustomerListActivity.this, LoginActivity.class));
                            finish();

                        }
                    }
                });

            }

            @Override
            public void onSuccess(final JSONObject object) {
                // The half-second pause runs here on the network thread, not on the main one.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before parsing, so a failed parse does not block
                        // later page requests.
                        gettingNextPage = false;
                        if (object == null) {
                            Toast.makeText(CustomerListActivity.this, "Could not connect to online database, please check if connected to internet", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                jsonArray = object.getJSONArray("data");
                                currentPage = object.getInt("current_page");
                                lastPage = object.getInt("last_page");
                                processData(false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

            }
        });
    }
}
