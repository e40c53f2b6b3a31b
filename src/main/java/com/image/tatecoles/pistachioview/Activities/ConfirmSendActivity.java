/*
 * Uploads the recorded video to an S3 bucket and then registers it with the API, telling it
 * whether to email the customer. Both buttons call postVideo, with true for send and false for
 * customise; with a connection it dims the screen, blocks touch and starts a TransferUtility
 * upload keyed by a random UUID. On COMPLETED, uploadToAmazonSuccess sets the flags and
 * postRequest reads duration and rotation from the file and posts them; processPostData then opens
 * the email-sent or uploaded screen. Any failure opens FailureActivity with passableObject, and
 * once the upload has completed onDestroy removes the local video row.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.image.tatecoles.pistachioview.BuildConfig;
import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Network.URLRequest;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Provider.VideoProvider;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;
import com.image.tatecoles.pistachioview.Views.LineProgressView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmSendActivity extends AppCompatActivity {
    RelativeLayout sendButton;
    TextView customiseText;
    Context mContext;
    FrameLayout mainLayout;
    /**
     * isUploadComplete turns true after S3 completes. deleteOnDestroy turns true at the same point
     * and lets onDestroy delete the local video row, which is no longer waiting to be sent.
     */
    Boolean isUploadComplete = false, isAPIComplete = false, tryAgain = false, deleteOnDestroy = false;
    /**
     * Id of the local video row, used by onDestroy to delete it.
     */
    Long videoId;

    LineProgressView progressBar;

    PassableObject passableObject;

    /**
     * Built once in onCreate and shared by every upload started from this instance.
     */
    private AmazonS3Client s3Client;
    /**
     * Generated once per instance; the upload key and getURL both embed it, so the API is told the
     * key the file was stored under.
     */
    private String randomUUIDString;

    /**
     * Turns each pair of hex characters into one byte, the first giving the high four bits: "1f"
     * gives (1 << 4) + 15 = 31. The input is expected to have even length, since each step reads
     * charAt(i + 1).
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_send);

        mainLayout = findViewById(R.id.main_layout);
        mainLayout.setForeground(null);

        mContext = this;

        passableObject = getIntent().getParcelableExtra("passableObject");

        videoId = passableObject.video.id;

        // When relaunched with tryAgain, the screen opens in the same dimmed, non-touchable state
        // an upload sets.
        tryAgain = getIntent().getBooleanExtra("tryAgain", false);

        sendButton = findViewById(R.id.send_button);
        customiseText = findViewById(R.id.customise_text);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        customiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no();
            }
        });

        // Stays null if building the strings throws, and is passed to the client in that state.
        BasicAWSCredentials credentials = null;
        try {
            credentials = new BasicAWSCredentials(new String(hexStringToByteArray("4101a0f559af6d66eab7406b5b74d3b37830c9bb"), "UTF-8"), new String(hexStringToByteArray("385695254b6eef78437e9a1a8a3319a45e0f5f803985e7e9206a0bd1d606a0ac3fa414a475950392"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        s3Client = new AmazonS3Client(credentials);
        // The client targets the EU_WEST_2 region; the bucket name comes from BuildConfig.
        s3Client.setRegion(Region.getRegion(Regions.EU_WEST_2));

        randomUUIDString = UUID.randomUUID().toString();

        if (tryAgain) {
            progressBar.setVisibility(View.VISIBLE);
            mainLayout.setForeground(new ColorDrawable(getResources().getColor(R.color.colorDimBackground)));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

    }

    /**
     * send posts with sendToCustomer true, which leads to the email-sent screen; no posts with
     * false.
     */
    public void send() {
        postVideo(true);
    }

    public void no() {
        postVideo(false);
    }

    /**
     * Without a connection it goes straight to the failure screen without dimming or blocking
     * touch.
     */
    public void postVideo(Boolean sendToCustomer) {

        if (checkInternet()) {
            uploadWithTransferUtility(sendToCustomer);

        } else {
            failure();
        }

    }

    public boolean checkInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * A non-empty "error" string means failure. If the key is missing, getString throws, error
     * stays "" and the response is handled as a success.
     */
    public void processPostData(JSONObject response, boolean sendToCustomer) {

        String error = "";

        try {
            error = response.getString("error");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!error.isEmpty()) {
            failure();
        } else {
            // postRequest is only reached after isUploadComplete is set, so a successful response
            // normally navigates here.
            if (isUploadComplete) {

                if (sendToCustomer) {
                    try {
                        // If video_url is absent the same screen starts without the extra.
                        startActivity(new Intent(this, EmailSentActivity.class).putExtra("videoURL", response.getString("video_url")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        startActivity(new Intent(this, EmailSentActivity.class));
                    }
                } else {
                    try {
                        startActivity(new Intent(this, VideoUploadedActivity.class).putExtra("videoURL", response.getString("video_url")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        startActivity(new Intent(this, VideoUploadedActivity.class));
                    }
                }

            } else {
                isAPIComplete = true;
            }
        }

    }

    public void failure() {
        startActivity(new Intent(this, FailureActivity.class).putExtra("passableObject", passableObject));
    }

    /**
     * Same key the upload used, so it must stay in step with the key built in
     * uploadWithTransferUtility.
     */
    public String getURL() {
        return "lead/videos/" + randomUUIDString + ".mp4";
    }

    public void uploadWithTransferUtility(final Boolean sendToCustomer) {

        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setForeground(new ColorDrawable(getResources().getColor(R.color.colorDimBackground)));
        // Touch input stays blocked until uploadToAmazonSuccess, or a failed upload, clears this
        // flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(getApplicationContext())
                        .s3Client(s3Client)
                        .build();

        // The object key is "lead/videos/" plus the UUID and ".mp4"; the file is read from the
        // video's stored path.
        TransferObserver uploadObserver =
                transferUtility.upload(BuildConfig.Bucket,
                        "lead/videos/" + randomUUIDString + ".mp4",
                        new File(passableObject.video.videoPath));

        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is acted on here; other states are ignored by this listener.
                if (TransferState.COMPLETED == state) {

                    uploadToAmazonSuccess(sendToCustomer);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Float division, so 2,500,000 of 10,000,000 gives 25.0 and percentDone 25; a zero
                // total yields NaN or infinity rather than an exception.
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int) percentDonef;

                // The bar's animator is restarted on every progress event with the new percentage.
                progressBar.resetAnimator();
                progressBar.setNewPercentDone(percentDonef);
                progressBar.setMaxTime(1L);
                progressBar.setStartTime(new Date().getTime());

                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");

                // Connectivity is rechecked on each progress event; without it
                // LostConnectionActivity opens with code 6.
                if (!checkInternet()) {
                    startActivity(new Intent(mContext, LostConnectionActivity.class).putExtra("passableObject", passableObject).putExtra("to", 6));
                }

            }

            @Override
            public void onError(int id, Exception ex) {
                Log.d("YourActivity", "error: " + ex);
                // The screen becomes usable again behind the failure screen.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressBar.setVisibility(View.INVISIBLE);
                failure();
            }
        });

        // Read once just after the upload starts and only logged.
        TransferState state = uploadObserver.getState();
        long bytesTransferred = uploadObserver.getBytesTransferred();
        long totalBytes = uploadObserver.getBytesTotal();

        Log.d("YourActivity", "Bytes Transferrred: " + bytesTransferred);
        Log.d("YourActivity", "Bytes Total: " + totalBytes);

    }

    /**
     * The upload is done by now, so the local row is marked to be deleted and touch is restored
     * before the API is told.
     */
    public void uploadToAmazonSuccess(Boolean sendToCustomer) {
        // isUploadComplete is set before postRequest so processPostData takes its navigation
        // branch.
        deleteOnDestroy = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        isUploadComplete = true;
        progressBar.setVisibility(View.INVISIBLE);
        postRequest(sendToCustomer);
    }

    /**
     * Reads duration and rotation from the local file, then posts the S3 key, whole seconds, the
     * send flag, the lead id and a rotation label.
     */
    public void postRequest(final Boolean sendToCustomer) {

        String duration;
        Long finalDuration = 0L;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(passableObject.video.videoPath);
        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A missing duration makes parseLong throw here, before any request is sent.
        Long millisecond = Long.parseLong(duration);
        // Integer division then plus one: 12,345 ms gives 12 + 1 = 13, and exactly 12,000 ms also
        // gives 13.
        finalDuration = (millisecond / 1000) + 1;
        // release() declares IOException on the SDK this is compiled against.
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        MediaMetadataRetriever retriever2 = new MediaMetadataRetriever();
        retriever2.setDataSource(passableObject.video.videoPath);
        retriever2.getFrameAtTime();

        int photoRotation = Integer.valueOf(retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        try {
            retriever2.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        String rotation = "";

        // Maps rotation degrees to a label: 90 to TOP_RIGHT, 180 to BOTTOM_RIGHT, 270 to
        // BOTTOM_LEFT, and any other value, including 0, to TOP_LEFT.
        if (photoRotation == 90) {
            rotation = "TOP_RIGHT";
        } else if (photoRotation == 180) {
            rotation = "BOTTOM_RIGHT";
        } else if (photoRotation == 270) {
            rotation = "BOTTOM_LEFT";
        } else {
            rotation = "TOP_LEFT";
        }

        Log.d("position", rotation);

        final Network network = new Network();
        URLRequest request = new RequestBuilder(this).postVideoRequest(getURL(), finalDuration, sendToCustomer, String.valueOf(passableObject.lead.id), rotation);
        network.makeJSONObjectRequest(request, new Network.NetworkResult<JSONObject>() {
            @Override
            public void onError(Exception e, final JSONObject object) {
                runOnUiThread(() -> {
                    try {
                        Toast.makeText(ConfirmSendActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    //deal with error
                    if (network.responseCode == 402) {
                        PreferenceManager.getDefaultSharedPreferences(ConfirmSendActivity.this).edit().remove("access_token").apply();
                        LoginActivity.accessToken = "Logged out";
                        startActivity(new Intent(ConfirmSendActivity.this, LoginActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject object) {

                runOnUiThread(() -> {
                    try {
                        // Missing path or copyButton keys are only logged; processPostData still
                        // runs.
                        Log.d("path", object.getString("path"));
                        Log.d("copyButton", object.getString("copyButton"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    processPostData(object, sendToCustomer);
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Once the upload has completed, the local video row is deleted when this screen is
        // destroyed; otherwise it stays in the list to be sent later.
        if (deleteOnDestroy) {
            // The row is addressed by appending videoId to the provider's content URI.
            getContentResolver().delete(ContentUris.withAppendedId(VideoProvider.CONTENT_URI, videoId), null, null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // An API error check runs on each resume, before super.onResume.
        CheckForApiError checkForApiError = new CheckForApiError(this, this);
        checkForApiError.sendRequest();

        super.onResume();
    }
}
