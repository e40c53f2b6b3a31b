/*
 * Collects a new customer's first name, surname, email and optional company name, then posts them
 * to the server and hands the created customer on to AddLeadActivity. onCreate links each field's
 * focus listener to its matching *Selected method and each field's text watcher to checkValues.
 * checkValues turns the Next action on or off by setting or clearing its click listener. A "name"
 * extra from the launching Intent can prefill the name fields. The PassableObject extra is carried
 * on to the next screen or to LostConnectionActivity. The success callback of onConfirmAddCustomer
 * sets customerID and customerName, and processData reads them afterwards.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.image.tatecoles.pistachioview.Interfaces.OnConfirmAddCustomer;
import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Network.URLRequest;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The submit step runs through onConfirmAddCustomer, which the Next listener calls only after
 * validation and the connectivity check both pass.
 */
public class AddCustomerActivity extends AppCompatActivity implements OnConfirmAddCustomer {

    ImageView backButton;
    /**
     * Holds this Activity so the anonymous listeners and network callbacks can use it for
     * runOnUiThread, Toasts and Intents.
     */
    Activity activity;
    EditText firstNameEdit, surnameEdit, emailAddressEdit, companyNameEdit;
    /**
     * The four labels are shown one at a time, above whichever field has focus. next works as the
     * form's button, and its colour and click listener are driven by checkValues.
     */
    TextView firstName, surname, emailAddress, companyName, next;
    /**
     * customName is the trimmed "name" extra. customerName is built from the server response as
     * first name, a space, then last name.
     */
    String customName, customerName;
    /**
     * Comes from the launching Intent and is passed on unchanged, except that processData sets its
     * customer field.
     */
    PassableObject passableObject;
    /**
     * Boxed and set only in the success branch of the request callback. processData unboxes it, so
     * it must run only after that assignment.
     */
    Long customerID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_add_customer);

        backButton = findViewById(R.id.back_button);

        next = findViewById(R.id.next);

        firstNameEdit = findViewById(R.id.first_name_edit);
        surnameEdit = findViewById(R.id.surname_edit);
        emailAddressEdit = findViewById(R.id.email_edit);
        companyNameEdit = findViewById(R.id.company_edit);

        firstName = findViewById(R.id.first_name);
        surname = findViewById(R.id.surname);
        emailAddress = findViewById(R.id.email);
        companyName = findViewById(R.id.company);

        // The back arrow is tinted with the same pink that marks an enabled Next.
        int red = getResources().getColor(R.color.colorDeepPink);
        backButton.setColorFilter(red, PorterDuff.Mode.SRC_ATOP);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        // Gaining focus calls firstNameSelected. Losing focus sets one background for an empty
        // field and another for a filled one.
        firstNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    firstNameSelected();
                } else {
                    if (firstNameEdit.getText().toString().equals("")) {
                        firstNameEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                    } else {
                        firstNameEdit.setBackgroundResource(R.drawable.edit_text_login_2);
                    }
                }
            }
        });

        // Each text change reruns checkValues, so Next always reflects the current contents of all
        // fields.
        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkValues();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        surnameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    surnameSelected();
                } else {
                    if (surnameEdit.getText().toString().equals("")) {
                        surnameEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                    } else {
                        surnameEdit.setBackgroundResource(R.drawable.edit_text_login_2);
                    }
                }
            }
        });

        surnameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkValues();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On losing focus, a filled but malformed address gets the same background as an empty
        // field, because validate is checked as well.
        emailAddressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    emailAddressSelected();
                } else {
                    if (emailAddressEdit.getText().toString().equals("") || !validate(emailAddressEdit.getText().toString())) {
                        emailAddressEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                    } else {
                        emailAddressEdit.setBackgroundResource(R.drawable.edit_text_login_2);
                    }
                }
            }
        });

        emailAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkValues();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Company name is optional because checkValues never reads it. Its watcher still calls
        // checkValues so Next is re-evaluated on every change.
        companyNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    companyNameSelected();
                } else {
                    if (companyNameEdit.getText().toString().equals("")) {
                        companyNameEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                    } else {
                        companyNameEdit.setBackgroundResource(R.drawable.edit_text_login_2);
                    }
                }
            }
        });

        companyNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkValues();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This same object is forwarded to AddLeadActivity or LostConnectionActivity later.
        passableObject = getIntent().getParcelableExtra("passableObject");
        if (!getIntent().getStringExtra("name").equals("")) {
            customName = getIntent().getStringExtra("name").trim();
            // Only the first two whitespace-separated words are used, each with its first letter
            // upper-cased. For example, "ann  lee smith" gives "Ann" and "Lee", and "smith" is
            // dropped. A single word goes into the first name as typed. Spaces around the name
            // are trimmed first, so "ann " is a single word.
            if (customName.contains(" ")) {
                firstNameEdit.setText(customName.split("\\s+")[0]);
                String first = firstNameEdit.getText().toString();
                // substring(0, 1) needs a non-empty word. Splitting a trimmed string that contains
                // a space on "\\s+" always yields non-empty first and second words.
                firstNameEdit.setText(first.substring(0, 1).toUpperCase() + first.substring(1));
                surnameEdit.setText(customName.split("\\s+")[1]);
                String sur = surnameEdit.getText().toString();
                surnameEdit.setText(sur.substring(0, 1).toUpperCase() + sur.substring(1));
            } else {
                firstNameEdit.setText(customName);
            }
        }

        // Focus lands on the first empty name field, or on the email field if both names are
        // prefilled. For example, "ann lee" focuses the email field. Each requestFocus also fires
        // the focus listeners, so the matching label and hints update.
        firstNameEdit.requestFocus();
        if (!firstNameEdit.getText().toString().equals("")) {
            surnameEdit.requestFocus();
            if (!surnameEdit.getText().toString().equals("")) {
                emailAddressEdit.requestFocus();
            }
        }
    }

    public void onBackClicked() {
        finish();
    }

    /**
     * Returns true only when first name, surname and email are all non-empty and the email passes
     * validate. As a side effect it colours Next pink and attaches a fresh click listener, or
     * colours it gray and removes the listener. For example, "Ann", "Lee" and "ann@shop" gives
     * false, because the email has no dot and letters after the @ part.
     */
    boolean checkValues() {
        if (!firstNameEdit.getText().toString().equals("") && !surnameEdit.getText().toString().equals("") && !emailAddressEdit.getText().toString().equals("")) {
            if (validate(emailAddressEdit.getText().toString())) {
                next.setTextColor(getResources().getColor(R.color.colorDeepPink));
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The fields are checked again at tap time, so a tap only submits what is
                        // valid at that moment.
                        if (checkValues()) {
                            if (checkConnection()) {
                                onConfirmAddCustomer();
                            } else {
                                lostConnection();
                            }
                        }
                    }
                });
                return true;
            } else {
                next.setTextColor(getResources().getColor(R.color.colorDarkGray));
                // With the listener removed, tapping Next does nothing until checkValues enables
                // it again.
                next.setOnClickListener(null);
                return false;
            }
        } else {
            next.setTextColor(getResources().getColor(R.color.colorDarkGray));
            next.setOnClickListener(null);
            return false;
        }
    }

    @Override
    public void onConfirmAddCustomer()
    {
        Network network = new Network();
        // The request carries the current text of all four fields. The company name is sent as an
        // empty string when it was left blank.
        URLRequest request = new RequestBuilder(this).createCustomerRequest(firstNameEdit.getText().toString(), surnameEdit.getText().toString(), emailAddressEdit.getText().toString(), companyNameEdit.getText().toString());

        // Both callbacks post their work with runOnUiThread, so Toasts and activity starts run on
        // the UI thread whichever thread Network calls them from.
        Network.NetworkResult<JSONObject> check = new Network.NetworkResult<JSONObject>()
        {
            public void onError(Exception exception, final JSONObject object)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // If the error object has no "message", the JSONException is printed
                            // and the 402 check below still runs.
                            Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Network.responseCode is static and read after the request. A 402 is
                        // treated as a lost session: the stored token is removed, the static one
                        // replaced and the user is sent to login, with this form closed.
                        if (Network.responseCode == 402)
                        {
                            String logout = "Logged out";
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("access_token").apply();
                            LoginActivity.accessToken = logout;
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });

            }
            public void onSuccess(JSONObject object)
            {
                final JSONObject responseObject = object;

                activity.runOnUiThread(new Runnable()
                {
                    // Both fields start as null. They stay null for any key that could not be
                    // read.
                    String check, check2;
                    public void run()
                    {
                        try
                        {
                            // If "message" is missing, the exception skips the read of "error", so
                            // check2 stays null. Such a response goes to the success branch unless
                            // it failed the checks below.
                            check = responseObject.getString("message");
                            check2 = responseObject.getString("error");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Putting the literal first keeps this test false, not throwing, when
                        // check is null. Unauthenticated is tested before validation_error, and
                        // anything else counts as a created customer.
                        if ("Unauthenticated".equals(check))
                        {
                            Toast.makeText(activity, "Not authenticated", Toast.LENGTH_SHORT).show();
                        }
                        else if ("validation_error".equals(check2))
                        {
                            Toast.makeText(activity, "Validation error", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            try
                            {
                                // For example, {"id":42,"first_name":"Ann","last_name":"Lee"}
                                // gives customerID 42 and customerName "Ann Lee".
                                customerID = responseObject.getLong("id");
                                customerName = responseObject.getString("first_name") + " " + responseObject.getString("last_name");
                            }
                            catch (JSONException e)
                            {
                                // Without an id or the names there is no customer to go on with.
                                e.printStackTrace();
                                return;
                            }
                            // Shown only after the id and both names were read, just before moving
                            // on to AddLeadActivity.
                            Toast.makeText(activity, "Updated", Toast.LENGTH_SHORT).show();
                            processData();
                        }
                    }
                });
            }
        };
        // The result reaches this screen only through check's onError or onSuccess.
        network.makeJSONObjectRequest(request, check);
    }

    public void processData()
    {
        // Relies on the success callback having set customerID, which is unboxed here, and
        // customerName.
        Customer customer = new Customer(customerID.longValue(), customerName);
        passableObject.customer = customer;
        // The updated PassableObject now carries the new customer. finish removes this form, so
        // going back from AddLeadActivity does not return to it.
        Intent intent = new Intent(AddCustomerActivity.this, AddLeadActivity.class).putExtra("passableObject", passableObject);
        startActivity(intent);
        finish();
    }

    /**
     * Each of the four *Selected methods follows this pattern: mark its own field as active, show
     * only its own label, clear its own hint and restore the other three hints. This keeps exactly
     * one label visible at a time.
     */
    public void firstNameSelected() {
        firstNameEdit.setBackgroundResource(R.drawable.edit_text_login_2);
        firstName.setVisibility(View.VISIBLE);
        surname.setVisibility(View.INVISIBLE);
        emailAddress.setVisibility(View.INVISIBLE);
        companyName.setVisibility(View.INVISIBLE);

        firstNameEdit.setHint(null);
        surnameEdit.setHint("Surname");
        emailAddressEdit.setHint("Email Address");
        companyNameEdit.setHint("Company Name");
    }

    /**
     * Same pattern as firstNameSelected, for the surname field.
     */
    public void surnameSelected() {
        surnameEdit.setBackgroundResource(R.drawable.edit_text_login_2);
        surname.setVisibility(View.VISIBLE);
        firstName.setVisibility(View.INVISIBLE);
        emailAddress.setVisibility(View.INVISIBLE);
        companyName.setVisibility(View.INVISIBLE);

        firstNameEdit.setHint("First Name");
        surnameEdit.setHint(null);
        emailAddressEdit.setHint("Email Address");
        companyNameEdit.setHint("Company Name");
    }

    /**
     * Same pattern, for the email field. Its background is set here even if the address is still
     * invalid, and focus loss re-evaluates it.
     */
    public void emailAddressSelected() {
        emailAddressEdit.setBackgroundResource(R.drawable.edit_text_login_2);
        firstName.setVisibility(View.INVISIBLE);
        surname.setVisibility(View.INVISIBLE);
        emailAddress.setVisibility(View.VISIBLE);
        companyName.setVisibility(View.INVISIBLE);

        firstNameEdit.setHint("First Name");
        surnameEdit.setHint("Surname");
        emailAddressEdit.setHint(null);
        companyNameEdit.setHint("Company Name");
    }

    /**
     * Same pattern, for the optional company field.
     */
    public void companyNameSelected() {
        companyNameEdit.setBackgroundResource(R.drawable.edit_text_login_2);
        firstName.setVisibility(View.INVISIBLE);
        surname.setVisibility(View.INVISIBLE);
        emailAddress.setVisibility(View.INVISIBLE);
        companyName.setVisibility(View.VISIBLE);

        firstNameEdit.setHint("First Name");
        surnameEdit.setHint("Surname");
        emailAddressEdit.setHint("Email Address");
        companyNameEdit.setHint(null);
    }

    /**
     * Returns false both when there is no active network, which makes getActiveNetworkInfo return
     * null, and when the active network is not connected.
     */
    public boolean checkConnection()
    {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    public void lostConnection()
    {
        // finish is not called, so this form with its typed values stays on the back stack beneath
        // LostConnectionActivity.
        Intent intent = new Intent(this, LostConnectionActivity.class).putExtra("passableObject", passableObject).putExtra("to", 1);
        startActivity(intent);
    }

    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public static boolean validate(String emailStr) {

        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        // Because the pattern is anchored with ^ and $, find only succeeds when the whole string
        // matches.
        return matcher.find();
    }

    @Override
    public void onResume()
    {
        // Runs every time the screen comes to the foreground, including right after onCreate, so
        // an API error check happens on each return to this form.
        new CheckForApiError(this, this).sendRequest();
        super.onResume();
    }
}
