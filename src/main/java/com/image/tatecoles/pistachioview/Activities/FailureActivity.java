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

/**
 * Shown when posting a video fails. The user can store the video locally to send later, or retry
 * the send.
 */
public class FailureActivity extends AppCompatActivity {

    //passable object
    PassableObject passableObject;

    //send later button to create an action that is taken when the user presses send later
    TextView sendLater;

    //try button to create an action for when the user presses try again button
    Button tryButton;

    //video id
    long videoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.failure_dialog);

        //receive the passable object from the previous activity
        passableObject = getIntent().getParcelableExtra("passableObject");

        //assign the objects to view
        sendLater = findViewById(R.id.text_button);
        tryButton = findViewById(R.id.button_1);

        //set what happens when we click on send later
        sendLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //save the video into local storage for later send
                save();
            }
        });

        //set what happens when we click on button 1
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //try to post the video again
                tryAgain();
            }
        });
    }

    /**
     * Only a video whose id is 0, meaning not yet stored, is inserted. A stored video keeps its
     * row. A customer id of 0 means none is chosen, and a lead id of 0 means no lead. Missing
     * parts are stored as 0 and "". A lead is only stored when a customer is also chosen.
     */
    public void save() {



        //check if the video id is 0 meaning this is a new video recording
        if (passableObject.video.id == 0) {
            //create insert values
            ContentValues values = new ContentValues();
            values.put("videoPath", passableObject.video.videoPath);
            values.put("camera", passableObject.video.camera);
            values.put("orientation", passableObject.video.orientation);

            //check if the customer id is 0 meaning that its not selected
            if (passableObject.customer.id == 0) {
                //put the data into values
                values.put("customerId", 0);
                values.put("customerName", "");
                values.put("leadID", 0);
                values.put("leadTitle", "");
            } else {
                //check if customer has id meaning that it has been selected
                if (passableObject.lead.id == 0) {
                    //put the data into values
                    values.put("customerId", passableObject.customer.id);
                    values.put("customerName", passableObject.customer.name);
                    values.put("leadID", 0);
                    values.put("leadTitle", "");
                } else {
                    values.put("customerId", passableObject.customer.id);
                    values.put("customerName", passableObject.customer.name);
                    values.put("leadID", passableObject.lead.id);
                    values.put("leadTitle", passableObject.lead.title);

                }
            }

            //insert the content
            Uri uri = getContentResolver().insert(VideoProvider.CONTENT_URI, values);

            //change video id
            videoId = (ContentUris.parseId(uri));

            passableObject.video.setId(videoId);
        }

        //display toast to show the video got saved
        Toast toast = Toast.makeText(this, "Video saved", Toast.LENGTH_SHORT);
        toast.show();

        //go to the video list
        startActivity(new Intent(this, VideoListActivity.class));
        // Finishing removes this screen so Back from the video list does not return to it.
        finish();
    }

    public void tryAgain() {
        //check connection
        if (checkConnection()) {
            //try to post video
            postVideo();
        }
        else {
            //display toast
            Toast toast = Toast.makeText(this, "No connection", Toast.LENGTH_SHORT);
            toast.show();
            //recreate this activity
            recreate();
        }
    }

    public boolean checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    public void postVideo() {
        // This screen is finished first so that it is not left on the back stack under
        // SendToCustomerActivity. The startActivity call below still runs.
        finish();

        //go to SendToCustomerActivity
        startActivity(new Intent(this, SendToCustomerActivity.class).putExtra("passableObject", passableObject));
    }

    /**
     * Every return to this screen checks the API before the normal resume handling.
     */
    @Override
    public void onResume() {
        //check if api has been broken
        new CheckForApiError(this, this).sendRequest();

        super.onResume();
    }
}
