/*
 * Shows a four-field form (title, value, date, description) for adding a lead to the customer
 * carried in the "passableObject" intent extra, and sends it to the server. Every edit reruns
 * checkValues, which either greys out the preview control or arms it with a click listener. It is
 * armed once all fields are filled, the description is at most 191 characters and the value parses
 * as a number. A click checks connectivity, then onConfirmAddLead builds a request through
 * RequestBuilder and Network. On success, processData stores the returned lead id in
 * passableObject and moves on to SendToCustomerActivity, while focus listeners keep labels, hints
 * and field backgrounds in step with the active field.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.image.tatecoles.pistachioview.Interfaces.OnConfirmAddLead;
import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Network.URLRequest;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConfirmAddLead so the submit step has a named entry point. The activity's own
 * OnDateSetListener callback is empty, because picks go to the listener built in
 * showDatePickerDialog.
 */
public class AddLeadActivity extends AppCompatActivity implements OnConfirmAddLead, DatePickerDialog.OnDateSetListener {

    ImageView backButton;
    EditText leadTitleEdit, valueEdit, enquiryDateEdit, leadDescriptionEdit;
    TextView leadTitle, value, enquiryDate, leadDescription, preview;

    DatePickerDialog datePickerDialog;
    int startYear, startMonth, startDay;
    Context context;

    /**
     * niceDate is the display form written into the date field, and apiDate is the yyyy-MM-dd form
     * sent in the request. apiDate stays null until the picker accepts a date.
     */
    String niceDate, apiDate;
    String videoPath;
    /**
     * id is the customer id sent with the request and stays 0 when no passableObject arrived.
     * leadID is filled from the server response in processData.
     */
    long id, leadID;
    PassableObject passableObject;
    /**
     * Holds the latest successful response so that processData can read the new lead's id from it.
     */
    JSONObject jsonObject;
    /**
     * This anonymous subclass computes nothing and returns 0 for every bound. onCreate replaces it
     * with Calendar.getInstance() before showDatePickerDialog reads year, month and day from it,
     * so the picker opens on the current date.
     */
    private Calendar newCalendar = new Calendar() {
        @Override
        protected void computeTime() {

        }

        @Override
        protected void computeFields() {

        }

        @Override
        public void add(int field, int amount) {

        }

        @Override
        public void roll(int field, boolean up) {

        }

        @Override
        public int getMinimum(int field) {
            return 0;
        }

        @Override
        public int getMaximum(int field) {
            return 0;
        }

        @Override
        public int getGreatestMinimum(int field) {
            return 0;
        }

        @Override
        public int getLeastMaximum(int field) {
            return 0;
        }
    };

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    }

    /**
     * Builds a new picker every time it is called, starting on today's date with its minimum set
     * to tomorrow. The listener either rejects the pick and calls this method again, or writes
     * both date forms.
     */
    private void showDatePickerDialog(){
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Only year, month and day are overwritten, so newDate keeps the current time of
                // day, and that is what gets compared against tomorrow.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);

                // A pick earlier than tomorrow reopens the picker and shows a toast, leaving the
                // field text and apiDate unchanged.
                if (newDate.getTimeInMillis() < tomorrow) {
                    showDatePickerDialog();
                    Toast.makeText(context, "Please select a date after today", Toast.LENGTH_SHORT).show();
                } else {
                    // The US locale fixes digits and layout for the server. The display format
                    // below uses the default locale, so its abbreviated month name follows the
                    // device language.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    apiDate = df.format(newDate.getTime());

                    df = new SimpleDateFormat("dd-MMM-yyyy");
                    niceDate = df.format(newDate.getTime());
                    // Setting the text fires the date field's TextWatcher, which reruns
                    // checkValues.
                    enquiryDateEdit.setText(niceDate);
                }
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // The picker greys out earlier days, and the check in the listener rejects them as well.
        datePickerDialog.getDatePicker().setMinDate(tomorrow);

        datePickerDialog.show();
    }

    /**
     * Computed once when the activity instance is constructed, as the current time plus
     * 1000*60*60*24 = 86,400,000 ms. This is exactly 24 hours later, not the next midnight, and it
     * fits in an int before widening to long.
     */
    final long tomorrow = System.currentTimeMillis() + (1000 * 60 * 60 * 24);

    String input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lead);
        context = this;

        // Must run before the date field can gain focus, because showDatePickerDialog reads its
        // starting date from newCalendar.
        newCalendar = Calendar.getInstance();
        startYear = newCalendar.get(Calendar.YEAR);
        startMonth = newCalendar.get(Calendar.MONTH);
        startDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        preview = findViewById(R.id.preview);
        backButton = findViewById(R.id.back_button);

        leadTitleEdit = findViewById(R.id.lead_title_edit);
        valueEdit = findViewById(R.id.value_edit);
        enquiryDateEdit = findViewById(R.id.enquiry_date_edit);
        leadDescriptionEdit = findViewById(R.id.lead_description_edit);

        leadTitle = findViewById(R.id.lead_title);
        value = findViewById(R.id.value);
        enquiryDate = findViewById(R.id.enquiry_date);
        leadDescription = findViewById(R.id.lead_description);

        // Tints the back arrow with the same pink that checkValues uses for an active preview.
        int filterColour = getResources().getColor(R.color.colorDeepPink);
        backButton.setColorFilter(filterColour, PorterDuff.Mode.SRC_ATOP);

        // processData later writes the new lead into this object, so that step relies on the extra
        // having been supplied.
        passableObject = getIntent().getParcelableExtra("passableObject");

        if (passableObject != null)
            id = passableObject.customer.id;

        // An optional "title" extra pre-fills the title field. No TextWatcher is attached yet, so
        // this setText does not trigger checkValues.
        input = getIntent().getStringExtra("title");

        if(input != null)
            leadTitleEdit.setText(input);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });

        // Each focus listener follows one pattern: gaining focus calls the matching *Selected
        // method, and losing focus picks edit_text_login_1 for an empty or invalid entry and
        // edit_text_login_2 otherwise.
        leadTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    leadTitleSelected();
                } else {
                    if (leadTitleEdit.getText().toString().equals(""))
                        leadTitleEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                    else
                        leadTitleEdit.setBackgroundResource(R.drawable.edit_text_login_2);
                }
            }
        });

        // The watchers on all four fields call checkValues on every change, so the preview state
        // always matches the current text.
        leadTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkValues();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        valueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    valueSelected();
                } else {
                    if (valueEdit.getText().toString().equals(""))
                        valueEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                    else {
                        // On blur, a value that Double.parseDouble rejects gets the same
                        // background as an empty field. For example "12.5" passes and "12,5" does
                        // not.
                        if (isNumeric(valueEdit.getText().toString()))
                            valueEdit.setBackgroundResource(R.drawable.edit_text_login_2);
                        else
                            valueEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                    }
                }
            }
        });

        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkValues();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        enquiryDateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus both restyles the field and opens the picker, so the dialog appears again
                // every time the field regains focus.
                if (hasFocus) {
                    enquiryDateSelected();
                    showDatePickerDialog();
                } else {
                    if (enquiryDateEdit.getText().toString().equals(""))
                        enquiryDateEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                    else
                        enquiryDateEdit.setBackgroundResource(R.drawable.edit_text_login_2);
                }
            }
        });

        enquiryDateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkValues();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        leadDescriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    leadDescriptionSelected();
                } else {
                    if (leadDescriptionEdit.getText().toString().equals(""))
                        leadDescriptionEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                    else {
                        // Uses the same 191-character limit as checkValues. A 192-character
                        // description turns the background back to edit_text_login_1.
                        if (leadDescriptionEdit.getText().toString().length() > 191)
                            leadDescriptionEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                        else
                            leadDescriptionEdit.setBackgroundResource(R.drawable.edit_text_login_2);
                    }
                }
            }
        });

        leadDescriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkValues();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Runs on every text change in any field. The return value reflects only whether all four
     * fields are non-empty. The 191-character limit and a value that parses as a number only
     * decide whether preview has a click listener.
     */
    boolean checkValues() {
        if (leadTitleEdit.getText().toString().equals("") || leadDescriptionEdit.getText().toString().equals("")
                || enquiryDateEdit.getText().toString().equals("") || valueEdit.getText().toString().equals("")) {
            preview.setTextColor(getResources().getColor(R.color.colorDarkGray));
            preview.setOnClickListener(null);

            return false;
        } else {

            if (leadDescriptionEdit.getText().toString().length() <= 191 && isNumeric(valueEdit.getText().toString())) {
                preview.setTextColor(getResources().getColor(R.color.colorDeepPink));
                preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click reruns checkValues rather than trusting the state in which the
                        // listener was attached. This call also registers a fresh listener as a
                        // side effect.
                        if (checkValues()) {
                            if (checkConnection())
                                onConfirmAddLead();
                            else
                                lostConnection();
                        }
                    }
                });
            } else {
                // A description over the limit or a value that is not a number takes away a
                // listener left from an earlier valid state, so preview stays inert.
                preview.setTextColor(getResources().getColor(R.color.colorDarkGray));
                preview.setOnClickListener(null);
            }

            return true;
        }
    }

    @Override
    public void onConfirmAddLead() {
        RequestBuilder requestBuilder = new RequestBuilder(this);
        // Double.valueOf parses without error here, because the click path exists only while
        // isNumeric accepts the same text. The customer id is sent as a string, and apiDate is
        // whatever the picker last accepted.
        URLRequest urlRequest = requestBuilder.createLeadRequest(leadTitleEdit.getText().toString(), leadDescriptionEdit.getText().toString(), Double.valueOf(valueEdit.getText().toString()), apiDate, String.valueOf(id));
        Network network = new Network();
        // Both callbacks move onto the UI thread with runOnUiThread before showing toasts or
        // starting activities.
        network.makeJSONObjectRequest(urlRequest, new Network.NetworkResult<JSONObject>() {

            @Override
            public void onError(final Exception e, final JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A "validation_errors" object with a "lead_event_date" entry shows
                            // that message with each '[' replaced by a space. Other validation
                            // errors are shown as raw JSON, and any other body shows its "message"
                            // string. A JSONException only prints a stack trace.
                            if (object.has("validation_errors")) {
                                JSONObject jsonObject = object.getJSONObject("validation_errors");
                                if (jsonObject.has("lead_event_date")) {
                                    Toast.makeText(context, jsonObject.getString("lead_event_date").replace('[', ' '), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, jsonObject.toString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Reads the last response code recorded by Network. A 402 removes the
                        // stored token, marks the session as "Logged out" and returns to the login
                        // screen, closing this one.
                        if (Network.responseCode == 402) {
                            PreferenceManager.getDefaultSharedPreferences(AddLeadActivity.this).edit().remove("access_token").apply();
                            LoginActivity.accessToken = "Logged out";
                            startActivity(new Intent(context, LoginActivity.class));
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
                        // A null body on the success path is reported to the user as a connection
                        // problem, and the form stays open.
                        if (object == null)
                            Toast.makeText(AddLeadActivity.this, "Could not connect to online database, please check if connected to internet", Toast.LENGTH_LONG).show();
                        else {
                            jsonObject = object;
                            processData();
                        }
                    }
                });
            }
        });
    }

    public void processData() {
        try {
            // If the response has no "id", leadID keeps its previous value, which is 0 on first
            // use, and navigation still goes ahead.
            leadID = jsonObject.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The lead takes its title from the form text as it is now, not from the response.
        Lead lead = new Lead(leadID, leadTitleEdit.getText().toString());

        passableObject.lead = lead;

        // Hands the updated passableObject on with "from" set to 0. finish() removes this form, so
        // going back does not return to it.
        Intent intent = new Intent(this, SendToCustomerActivity.class).putExtra("from", 0).putExtra("passableObject", passableObject);
        startActivity(intent);
        finish();
    }

    /**
     * The four *Selected methods share a pattern: they show only the focused field's floating
     * label, clear that field's hint and restore the hints of the other three fields.
     */
    public void leadTitleSelected() {
        leadTitleEdit.setBackgroundResource(R.drawable.edit_text_login_2);

        leadTitle.setVisibility(View.VISIBLE);
        value.setVisibility(View.INVISIBLE);
        enquiryDate.setVisibility(View.INVISIBLE);
        leadDescription.setVisibility(View.INVISIBLE);

        leadTitleEdit.setHint(null);
        valueEdit.setHint("Value");
        enquiryDateEdit.setHint("Lead Date");
        leadDescriptionEdit.setHint("Description");
    }

    public void valueSelected() {
        valueEdit.setBackgroundResource(R.drawable.edit_text_login_2);

        leadTitle.setVisibility(View.INVISIBLE);
        value.setVisibility(View.VISIBLE);
        enquiryDate.setVisibility(View.INVISIBLE);
        leadDescription.setVisibility(View.INVISIBLE);

        leadTitleEdit.setHint("Title");
        valueEdit.setHint(null);
        enquiryDateEdit.setHint("Lead Date");
        leadDescriptionEdit.setHint("Description");
    }

    public void enquiryDateSelected() {
        enquiryDateEdit.setBackgroundResource(R.drawable.edit_text_login_2);

        leadTitle.setVisibility(View.INVISIBLE);
        value.setVisibility(View.INVISIBLE);
        enquiryDate.setVisibility(View.VISIBLE);
        leadDescription.setVisibility(View.INVISIBLE);

        leadTitleEdit.setHint("Title");
        valueEdit.setHint("Value");
        enquiryDateEdit.setHint(null);
        leadDescriptionEdit.setHint("Description");
    }

    public void leadDescriptionSelected() {
        leadDescriptionEdit.setBackgroundResource(R.drawable.edit_text_login_2);

        leadTitle.setVisibility(View.INVISIBLE);
        value.setVisibility(View.INVISIBLE);
        enquiryDate.setVisibility(View.INVISIBLE);
        leadDescription.setVisibility(View.VISIBLE);

        leadTitleEdit.setHint("Title");
        valueEdit.setHint("Value");
        enquiryDateEdit.setHint("Lead Date");
        leadDescriptionEdit.setHint(null);
    }

    /**
     * Accepts anything Double.parseDouble accepts. That includes " 42 " with surrounding spaces,
     * "1e3", "NaN", "Infinity" and suffixed forms such as "5d", so a value passing this check is
     * not necessarily finite.
     */
    public static boolean isNumeric(String string) {
        try {
            Double.parseDouble(string);
        } catch (NumberFormatException nfe) {
            return false;
        }

        return true;
    }

    /**
     * Reports true only when there is an active network that is connected. It says nothing about
     * whether the server itself can be reached.
     */
    public boolean checkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;
    }

    public void lostConnection() {
        // "to" 3 is passed to LostConnectionActivity along with the same passableObject, so a retry
        // resumes on this form.
        Intent intent = new Intent(this, LostConnectionActivity.class).putExtra("passableObject", passableObject).putExtra("to", 3);
        startActivity(intent);
    }

    public void onBackClick() {
        finish();
    }

    @Override
    public void onResume() {
        // Runs CheckForApiError every time the screen resumes, including the first display after
        // onCreate and the return from LostConnectionActivity.
        new CheckForApiError(this, this).sendRequest();
        super.onResume();
    }
}
