/*
 * Shows a success screen that holds the video URL passed in the intent's "videoURL" extra. The
 * copy button puts that URL on the clipboard and confirms with a toast. The done button closes
 * this task's stack and opens MainActivity. Each time the screen resumes, it sends a
 * CheckForApiError request.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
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

public class EmailSentActivity extends AppCompatActivity {

    //the button to copy the video URL
    RelativeLayout copyButton;

    //the done button to close this activity
    RelativeLayout doneButton;

    //the video URL
    String videoURL = "";

    //the passable object
    PassableObject passableObject;

    //the video ID
    long videoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.success_dialog_1);

        copyButton = findViewById(R.id.copy_button);
        doneButton = findViewById(R.id.button_1);

        //get the video URL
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

    public void urlClick() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The label "video_url" only describes the clip; the copied text is videoURL exactly as
        // read from the intent.
        ClipData clip = ClipData.newPlainText("video_url", videoURL);
        // getSystemService may return null, in which case nothing is copied and no toast is shown.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast toast = Toast.makeText(this, "Video URL saved to clip board", Toast.LENGTH_SHORT);
            // Gravity.TOP with a y offset of 80 pixels shows the toast near the top of the screen.
            toast.setGravity(Gravity.TOP, 0, 80);
            toast.show();
        }
    }

    public void done() {
        // finishAffinity closes this activity and those below it that share its affinity, so back
        // from MainActivity does not return to them.
        finishAffinity();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onResume() {
        //check if api has been broken
        new CheckForApiError(this, this).sendRequest();

        super.onResume();
    }
}
