/*
 * Binds a RecyclerView to a VideoListAdapter fed by a cursor over VideoProvider's content URI.
 * loadVideos queries the provider and swaps the new cursor in. It runs once in onCreate and again
 * from a ContentObserver that is registered for the URI and its descendants and unregistered in
 * onDestroy. The back button and system Back both go through videoListBackClick, and each resume
 * starts an API error check.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.image.tatecoles.pistachioview.Adapters.VideoListAdapter;
import com.image.tatecoles.pistachioview.Interfaces.OnVideoListBackClick;
import com.image.tatecoles.pistachioview.Provider.VideoProvider;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

/**
 * Lists the videos waiting in VideoProvider. The list is read again whenever the provider reports a
 * change, so a deleted row leaves at once.
 */
public class VideoListActivity extends AppCompatActivity implements OnVideoListBackClick {
    ImageView backButton;
    RecyclerView recyclerView;
    VideoListAdapter adapter;

    /**
     * The observer's Handler runs on the main looper, so onChange, and with it the query and the
     * cursor swap, happen on the UI thread where the adapter may be touched.
     */
    ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadVideos();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        backButton = findViewById(R.id.back_button);
        recyclerView = findViewById(R.id.recycler);

        // The adapter must exist before loadVideos, which swaps the cursor into it.
        adapter = new VideoListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadVideos();
        // notifyForDescendants is true, so a change reported on any URI under CONTENT_URI, such as
        // one row's URI, also triggers a reload.
        getContentResolver().registerContentObserver(VideoProvider.CONTENT_URI, true, observer);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoListBackClick();
            }
        });
    }

    public void loadVideos() {
        // Null projection, selection and sort return every column and row in the provider's
        // default order.
        adapter.swapCursor(getContentResolver().query(VideoProvider.CONTENT_URI, null, null, null, null));
    }

    /**
     * MainActivity released its camera to open this list, so a fresh one is started.
     */
    @Override
    public void videoListBackClick() {
        // finishAffinity closes this activity and those below it with the same affinity, so the
        // new MainActivity starts without older screens beneath it.
        finishAffinity();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Routing Back through the same method means it never simply pops to the screen below.
        videoListBackClick();
    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the registration in onCreate, so the provider stops calling back
        // into this activity once it is destroyed.
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        new CheckForApiError(this, this).sendRequest();
        super.onResume();
    }
}
