/*
 * Shows a recorded video's thumbnail, plays it on demand, and lets the user delete it or continue
 * to choosing a customer. The video comes from a "video" extra or, failing that, from the
 * PassableObject's video, and its provider id and file path drive deletion and playback. The
 * boolean "from" extra splits two paths: when true, back and delete return to MainActivity with
 * the facing, flash and timer settings passed along; when false, delete asks for confirmation and
 * removes the provider row. Continuing needs a connection, otherwise the lost-connection screen
 * takes over with "to" set to 0.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.image.tatecoles.pistachioview.Interfaces.OnBackClickFromPreview;
import com.image.tatecoles.pistachioview.Interfaces.OnFinishPreview;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.Provider.VideoProvider;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

public class PreviewVideoActivity extends AppCompatActivity implements OnFinishPreview, OnBackClickFromPreview {
    ImageView delete, videoImage;
    TextView tick;
    Video passableVideo;
    /**
     * port holds the current orientation; from selects the camera-return behaviour used by back
     * and delete and defaults to true when the extra is absent.
     */
    Boolean from, port, oldPort;
    PassableObject passableObject;
    String videoPath;
    int width = 500, height = 800;
    ImageView playButton;
    VideoView video;
    /**
     * Camera settings carried so MainActivity can be reopened with them; flashMode and timerMode
     * default to -1 and facing to 0 when absent.
     */
    int facing, flashMode, timerMode;
    /**
     * Provider row id of the video; stays 0 when neither extra supplies a video.
     */
    long id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            port = true;
        }
        else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            port = false;
        }

        setContentView(R.layout.activity_preview_video);
        passableObject = getIntent().getParcelableExtra("passableObject");
        passableVideo = getIntent().getParcelableExtra("video");
        // A directly passed video takes precedence over the PassableObject's video.
        if(passableVideo != null) {
            id = passableVideo.id;
            videoPath = passableVideo.videoPath;
        } else {
            if (passableObject != null) {
                id = passableObject.video.id;
                videoPath = passableObject.video.videoPath;
            }
        }
        oldPort = getIntent().getBooleanExtra("port", false);
        from = getIntent().getBooleanExtra("from", true);
        facing = getIntent().getIntExtra("facing", 0);
        flashMode = getIntent().getIntExtra("flashMode", -1);
        timerMode = getIntent().getIntExtra("timerMode", -1);

        tick = findViewById(R.id.tick);
        delete = findViewById(R.id.delete);
        videoImage = findViewById(R.id.video_image);
        playButton = findViewById(R.id.play_button);
        video = findViewById(R.id.video);

        // Landscape uses a full-screen-size thumbnail, portrait the smaller mini size.
        if(!port) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            videoImage.setImageBitmap(bitmap);
        } else {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            videoImage.setImageBitmap(bitmap);
        }

        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tickClick();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteClick();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });



    }

    /**
     * Swaps the thumbnail for the VideoView and starts playback; the play button is unhooked while
     * playing and a tap on the video calls stop, which reverses each step, so the two methods
     * toggle each other.
     */
    public void play() {
        videoImage.setVisibility(View.INVISIBLE);
        video.setVisibility(View.VISIBLE);
        video.setVideoURI(Uri.parse(videoPath));
        video.setMediaController(new MediaController(this));
        video.requestFocus();
        video.start();
        playButton.setOnClickListener(null);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop();
            }
        });
    }

    public void stop() {
        videoImage.setVisibility(View.VISIBLE);
        video.setVisibility(View.INVISIBLE);
        video.stopPlayback();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
    }

    /**
     * finishAffinity closes this activity and the ones below it in the task before MainActivity
     * starts, so back from there does not return into the preview flow.
     */
    @Override
    public void onBackClickFromPreview() {
        finishAffinity();
        if(from) {
            startActivity(new Intent(this, MainActivity.class).putExtra("facing", facing).putExtra("flashMode", flashMode).putExtra("timerMode", timerMode));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    public void tickClick() {
        // Offline, the lost-connection screen gets to 0, so a retry resumes at the customer list,
        // the same screen onFinishPreview opens.
        if(!checkConnection()) {
            startActivity(new Intent(this, LostConnectionActivity.class).putExtra("passableObject", passableObject).putExtra("to", 0));
        } else {
            onFinishPreview();
        }
    }

    @Override
    public void onFinishPreview() {
        startActivity(new Intent(this, CustomerListActivity.class).putExtra("passableObject", passableObject));
    }

    public boolean checkConnection() {
        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    @Override
    public void onBackPressed() {
        onBackClickFromPreview();
    }

    public void deleteClick() {
        // On the from path the video row is left alone and the user returns to the camera;
        // otherwise deleting must be confirmed in a dialog.
        if(from) {
            finishAffinity();
            startActivity(new Intent(this, MainActivity.class).putExtra("facing", facing).putExtra("flashMode", flashMode).putExtra("timerMode", timerMode));
        } else {
            new AlertDialog.Builder(this).setTitle("Delete?").setMessage("Are you sure you want to delete video?").setCancelable(true)
                    .setNegativeButton(android.R.string.cancel, null)// dismisses by default
                    // 'which' argument contains index position
                    .setPositiveButton("Delete?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delete();
                        }
                    }).show();
        }
    }

    public void delete() {
        // Deletes by appending id to the provider's content Uri, then shows the video list and
        // closes this screen.
        getContentResolver().delete(ContentUris.withAppendedId(VideoProvider.CONTENT_URI, id), null, null);
        Toast.makeText(this, "Video deleted", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, VideoListActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        new CheckForApiError(this, this).sendRequest();
        super.onResume();
    }
}
