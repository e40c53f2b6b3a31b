/*
 * Dialog whose layout is picked by the integer input given at construction: 0 shows
 * success_dialog_1, 1 shows success_dialog_2, 2 shows failure_dialog, and 3 and 4 show
 * check_dialog. The constructor copies ids and names from whichever customer, video and lead parts
 * of the PassableObject are non-null. With input 3 the text button calls save(). save() stores the
 * object's video through VideoProvider, writes the new row id back into that video and opens the
 * video list. continueClick and back open other screens.
 */
package com.image.tatecoles.pistachioview.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.image.tatecoles.pistachioview.Activities.CustomerListActivity;
import com.image.tatecoles.pistachioview.Activities.VideoListActivity;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Provider.VideoProvider;
import com.image.tatecoles.pistachioview.R;

public class CustomDialogClass extends Dialog {

    public Activity activity;
    public int input;
    Button button;
    TextView textButton;
    /**
     * These are left at their defaults (0 or null) when the matching part of the PassableObject is
     * null.
     */
    long customerId, videoId, leadId;
    String customerName, videoPath, leadTitle;
    PassableObject passableObject;

    public CustomDialogClass(Activity _activity, int input, PassableObject passableObject) {
        super(_activity);
        this.videoId = 0;
        this.activity = _activity;
        this.input = input;

        if(passableObject.customer != null) {
            this.customerId = passableObject.customer.id;
            this.customerName = passableObject.customer.name;
        }

        if(passableObject.video != null) {
            this.videoId = passableObject.video.id;
            this.videoPath = passableObject.video.videoPath;
        }

        if(passableObject.lead != null) {
            this.leadId = passableObject.lead.id;
            this.leadTitle = passableObject.lead.title;
        }

        this.passableObject = passableObject;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any input outside 0 to 4 sets no layout, so the dialog shows no content.
        if (input == 0) {
            setContentView(R.layout.success_dialog_1);
        } else if (input == 1) {
            setContentView(R.layout.success_dialog_2);
        } else if (input == 2) {
            setContentView(R.layout.failure_dialog);
        } else if (input == 3) {
            setContentView(R.layout.check_dialog);

            textButton = findViewById(R.id.text_button);

            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });

        } else if (input == 4) {
            setContentView(R.layout.check_dialog);
            textButton = findViewById(R.id.text_button);
            // Input 4 shows the same layout with the button hidden, so save() cannot be reached
            // from this dialog; INVISIBLE still keeps the button's space in the layout.
            textButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Needs passableObject.video to be non-null. The customer and lead columns are written as 0
     * and empty strings, so the stored row starts with no customer or lead attached.
     */
    public void save() {

        ContentValues values = new ContentValues();
        values.put("videoPath", passableObject.video.videoPath);
        values.put("camera", passableObject.video.camera);
        values.put("orientation", passableObject.video.orientation);
        values.put("customerId", 0);
        values.put("customerName", "");
        values.put("leadID", 0);
        values.put("leadTitle", "");

        Uri uri = activity.getContentResolver().insert(VideoProvider.CONTENT_URI, values);

        // parseId reads the trailing numeric path segment of the URI returned by insert as the new
        // row's id.
        videoId = ContentUris.parseId(uri);

        // Keeps the shared PassableObject in step with the stored row, so anything later handed
        // this object, such as the continueClick extra, carries the id.
        passableObject.video.setId(videoId);

        Toast.makeText(activity, "Video saved", Toast.LENGTH_SHORT).show();

        activity.startActivity(new Intent(activity, VideoListActivity.class));
    }

    public void continueClick() {

        activity.startActivity(new Intent(activity, CustomerListActivity.class)
                .putExtra("passableObject", passableObject));
    }

    public void back() {
        activity.startActivity(new Intent(activity, VideoListActivity.class));
    }
}
