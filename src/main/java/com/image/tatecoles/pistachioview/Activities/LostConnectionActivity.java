/*
 * Shown when a step of the upload flow finds no network, offering to keep the video locally or to
 * retry. The caller passes the PassableObject carrying the video, customer and lead, plus an int
 * "to" naming the screen to resume. save inserts a not-yet-stored video into VideoProvider and
 * opens the video list; tryAgain checks connectivity and, if online, reopens the screen chosen by
 * "to" with the same PassableObject, otherwise it toasts and recreates itself.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Provider.VideoProvider;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

public class LostConnectionActivity extends AppCompatActivity {
    TextView saveButton, text;
    Button tryButton;
    PassableObject passableObject;
    /**
     * Step to resume after reconnecting: 0 customer list, 1 add customer, 2 choose lead, 3 add
     * lead, 4 and 5 send to customer with tryAgain false and true, 6 confirm send; any other value
     * opens the main screen. Defaults to 0 when the extra is missing.
     */
    int to;
    /**
     * Row id the provider assigns when save inserts the video.
     */
    long videoId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_dialog);
        passableObject = getIntent().getParcelableExtra("passableObject");
        to = getIntent().getIntExtra("to", 0);

        saveButton = findViewById(R.id.text_button);
        tryButton = findViewById(R.id.button_1);
        text = findViewById(R.id.text_3);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryAgain();
            }
        });
    }

    public void save() {
        // An id of 0 means the video has no provider row yet; a video that already has one is not
        // inserted again, and only the toast and navigation follow.
        if(passableObject.video.id == 0) {
            ContentValues cv = new ContentValues();
            cv.put("videoPath", passableObject.video.videoPath);
            cv.put("camera", passableObject.video.camera);
            cv.put("orientation", passableObject.video.orientation);
            // Customer and lead columns are filled as far as they are known: with no customer,
            // zero ids and empty names are stored; with a customer but no lead, the customer is
            // stored and the lead zeroed; only when both exist are all four real values stored.
            if(passableObject.customer.id == 0) {
                cv.put("customerId", 0);
                cv.put("customerName", "");
                cv.put("leadID", 0);
                cv.put("leadTitle", "");
            } else {
                if (passableObject.lead.id == 0) {
                    cv.put("customerId", passableObject.customer.id);
                    cv.put("customerName", passableObject.customer.name);
                    cv.put("leadID", 0);
                    cv.put("leadTitle", "");
                } else {
                    cv.put("customerId", passableObject.customer.id);
                    cv.put("customerName", passableObject.customer.name);
                    cv.put("leadID", passableObject.lead.id);
                    cv.put("leadTitle", passableObject.lead.title);
                }
            }
            Uri uri = getContentResolver().insert(VideoProvider.CONTENT_URI, cv);
            // parseId reads the trailing number of the returned Uri as the new row id, which is
            // then written back onto the video object.
            videoId = ContentUris.parseId(uri);
            passableObject.video.setId(videoId);
        }
        Toast.makeText(this, "Video saved", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, VideoListActivity.class));
        finish();
    }

    /**
     * Every branch passes the same PassableObject on, so what was gathered before the connection
     * dropped is kept; for example to 5 reopens SendToCustomerActivity with tryAgain true.
     */
    public void tryAgain() {
        if(checkConnection()) {
            if (to == 0) {
                startActivity(new Intent(this, CustomerListActivity.class).putExtra("passableObject", passableObject));
            } else if (to == 1) {
                startActivity(new Intent(this, AddCustomerActivity.class).putExtra("name", "").putExtra("passableObject", passableObject));
            } else if (to == 2) {
                startActivity(new Intent(this, ChooseLeadActivity.class).putExtra("passableObject", passableObject));
            } else if (to == 3) {
                startActivity(new Intent(this, AddLeadActivity.class).putExtra("passableObject", passableObject));
            } else if (to == 4) {
                startActivity(new Intent(this, SendToCustomerActivity.class).putExtra("passableObject", passableObject).putExtra("tryAgain", false));
            } else if (to == 5) {
                startActivity(new Intent(this, SendToCustomerActivity.class).putExtra("passableObject", passableObject).putExtra("tryAgain", true));
            } else if (to == 6) {
                startActivity(new Intent(this, ConfirmSendActivity.class).putExtra("passableObject", passableObject).putExtra("tryAgain", true));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        } else {
            Toast.makeText(this, "No connection", Toast.LENGTH_SHORT).show();
            // Recreating rebuilds this screen from its original intent, so the object and "to" are
            // read again and the user can retry.
            recreate();
        }
    }

    /**
     * Online means an active network exists and reports connected; getActiveNetworkInfo gives null
     * when there is no active network, which counts as offline.
     */
    public boolean checkConnection() {
        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    @Override
    public void onResume() {
        new CheckForApiError(this, this).sendRequest();
        super.onResume();
    }
}
