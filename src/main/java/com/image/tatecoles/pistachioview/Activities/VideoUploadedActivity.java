/*
 * Shows the screen that follows a video upload. One button copies the URL passed in the launching
 * intent to the system clipboard. The other button closes this task's activities and opens the
 * main screen. On every resume it sends a CheckForApiError request before the framework's own
 * resume handling runs.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

public class VideoUploadedActivity extends AppCompatActivity {

    RelativeLayout copyButton, doneButton;
    /**
     * Replaced in onCreate by the "videoURL" intent extra, which is null when the extra is absent.
     */
    String videoURL = "";
    PassableObject passableObject;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_dialog_2);

        copyButton = findViewById(R.id.copy_button);
        doneButton = findViewById(R.id.button_1);
        videoURL = getIntent().getStringExtra("videoURL");

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                urlClick();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    /**
     * Copies the URL as plain text under the label "video_url". Nothing is copied and no toast
     * appears when the clipboard service is unavailable.
     */
    public void urlClick() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("video_url", videoURL);
        if(clipboardManager != null) {
            Toast toast = Toast.makeText(this, "Video URL saved to clip board", Toast.LENGTH_SHORT);
            clipboardManager.setPrimaryClip(clipData);
            // Places the toast at the top of the screen, offset 80 pixels downward.
            toast.setGravity(Gravity.TOP,0,80);
            toast.show();
        }
    }

    public void done() {
        // Closes this activity and those below it in the task with the same affinity, so Back from
        // the new main screen does not return here.
        finishAffinity();
        startActivity(new Intent(this, MainActivity.class));
    }

    public void onResume(){
        // Starts the request before the superclass resume, on each return to this screen and not
        // only on first display.
        new CheckForApiError(this, this).sendRequest();
        super.onResume();
    }

}
