/*
 * Lists stored videos as cards. swapCursor takes a query cursor, records its column indexes,
 * builds Video objects through VideoRepositor and refreshes the list. Binding reads from videos,
 * while the item count and ids come from the cursor, so both must describe the same rows in the
 * same order. Each card shows a thumbnail made from the video file, plus the customer name and
 * lead title. Its controls preview, edit, send or delete. Edit routes by which ids are zero, and
 * delete goes through the content provider after a confirmation dialog.
 */
package com.image.tatecoles.pistachioview.Adapters;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.image.tatecoles.pistachioview.Activities.ChooseLeadActivity;
import com.image.tatecoles.pistachioview.Activities.CustomerListActivity;
import com.image.tatecoles.pistachioview.Activities.PreviewVideoActivity;
import com.image.tatecoles.pistachioview.Activities.SendToCustomerActivity;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.Provider.VideoProvider;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Repositor.VideoRepositor;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    /**
     * Serves both card layouts, which must use the same view ids.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imageView, playButton, binButton;
        TextView name, leadTitle, editText, sendText;


        public ViewHolder(CardView v) {
            super(v);
            cardView = v;
            imageView = cardView.findViewById(R.id.video);
            playButton = cardView.findViewById(R.id.play_button);
            name = cardView.findViewById(R.id.name);
            leadTitle = cardView.findViewById(R.id.lead_title);
            editText = cardView.findViewById(R.id.edit_text);
            sendText = cardView.findViewById(R.id.send_text);
            binButton = cardView.findViewById(R.id.bin_button);
        }
    }

    Cursor cursor;
    /**
     * Set in swapCursor. getColumnIndex returns -1 for a column the cursor lacks.
     */
    int idColumnIndex, pathColumnIndex, customerIdColumnIndex, customerNameColumnIndex, leadIdColumnIndex, leadTitleColumnIndex;

    VideoRepositor videoRepositor;
    public ArrayList<Video> videos;
    int width = 500;
    int height = 800;

    /**
     * Overwritten on each edit or send click and on each bind, so they hold only the most recent
     * values.
     */
    Video passableVideo, video;
    Customer passableCustomer;
    Lead passableLead;
    PassableObject passableObject;


    /**
     * Replaces videos with the list the repository builds from the cursor.
     */
    public void createRepositor(Cursor cursor) {
        videoRepositor = new VideoRepositor(cursor);
        videos = videoRepositor.getVideos();
    }


    /**
     * A null cursor still reaches createRepositor and makes getItemCount 0. The column indexes
     * keep their previous values in that case.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        if (this.cursor != null) {
            // Moves to the first row before the repository is built from the cursor.
            this.cursor.moveToFirst();
            idColumnIndex = this.cursor.getColumnIndex("id");
            pathColumnIndex = this.cursor.getColumnIndex("videoPath");
            customerIdColumnIndex = this.cursor.getColumnIndex("customerId");
            customerNameColumnIndex = this.cursor.getColumnIndex("customerName");
            leadIdColumnIndex = this.cursor.getColumnIndex("leadID");
            leadTitleColumnIndex = this.cursor.getColumnIndex("leadTitle");
        }
        createRepositor(this.cursor);
        // Rebinds every card, because the whole list may have changed.
        this.notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType gives the last card the type videos.size(), so it gets the bottom layout.
        if (viewType == videos.size()) {
            CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_video_bottom, parent, false);
            return new ViewHolder(card);
        } else {
            CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_video, parent, false);
            return new ViewHolder(card);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With three videos, positions 0 and 1 return 0 and position 2 returns 3. An empty list
        // gives -1 as the last position, which matches nothing.
        return position == videos.size() - 1 ? videos.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final Context context = holder.cardView.getContext();

        // The card's data is taken from videos at the bound position.
        video = videos.get(position);

        // A missing customer name or lead title collapses that text row and later disables the
        // send action for the card. A recycled holder gets its rows' height back.
        Boolean hide = false;

        if (video.customerName.equals("")) {
            holder.name.setHeight(0);
            hide = true;
        } else {
            holder.name.setMaxHeight(Integer.MAX_VALUE);
            holder.name.setText(video.customerName);
        }

        if (video.leadTitle.equals("")) {
            holder.leadTitle.setHeight(0);
            hide = true;
        } else {
            holder.leadTitle.setMaxHeight(Integer.MAX_VALUE);
            holder.leadTitle.setText(video.leadTitle);
        }

        Bitmap bitmap;
        // Decodes a frame from the file on each bind. A null result leaves the image view empty.
        bitmap = ThumbnailUtils.createVideoThumbnail(video.videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        holder.imageView.setImageBitmap(bitmap);

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time, so the click opens whichever video occupied
                // that position then.
                context.startActivity(new Intent(context, PreviewVideoActivity.class).putExtra("video", videos.get(position)).putExtra("from", false));
            }
        });

        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The copy carries only the id, path, camera and orientation. Customer and lead
                // data travel in their own objects.
                passableVideo = new Video(videos.get(position).id,
                        videos.get(position).videoPath,
                        videos.get(position).camera,
                        videos.get(position).orientation);

                passableCustomer = new Customer(videos.get(position).customerId,
                        videos.get(position).customerName);

                passableLead = new Lead(videos.get(position).leadId,
                        videos.get(position).leadTitle);

                passableObject = new PassableObject(passableCustomer, passableVideo, passableLead, Long.valueOf(videos.get(position).id));


                // A customer id of 0 sends the user to pick a customer first. With a customer but
                // a lead id of 0, they choose a lead. With both set, they go straight to sending.
                // Only the send route passes "from" as the integer 1 instead of false.
                if (videos.get(position).customerId == 0) {
                    context.startActivity(new Intent(context, CustomerListActivity.class).putExtra("passableObject", passableObject).putExtra("from", false));

                } else {

                    if (passableLead.id == 0) {
                        context.startActivity(new Intent(context, ChooseLeadActivity.class).putExtra("passableObject", passableObject).putExtra("from", false));
                    } else {
                        context.startActivity(new Intent(context, SendToCustomerActivity.class).putExtra("passableObject", passableObject).putExtra("from", 1));
                    }
                }
            }
        });

        holder.sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                passableVideo = new Video(videos.get(position).id,
                        videos.get(position).videoPath,
                        videos.get(position).camera,
                        videos.get(position).orientation);

                passableCustomer = new Customer(videos.get(position).customerId,
                        videos.get(position).customerName);

                passableLead = new Lead(videos.get(position).leadId,
                        videos.get(position).leadTitle);

                // Builds the same bundle as the edit action, but always opens the send screen.
                passableObject = new PassableObject(passableCustomer, passableVideo, passableLead, Long.valueOf(videos.get(position).id));

                context.startActivity(new Intent(context, SendToCustomerActivity.class).putExtra("passableObject", passableObject).putExtra("from", 1));
            }
        });

        holder.binButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(context)
                        .setTitle("Delete?")
                        .setMessage("Are you sure you want to delete video?")
                        .setCancelable(true)
                        .setNegativeButton(android.R.string.cancel, null) // Dismisses when used
                        .setPositiveButton("Delete?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes false as silence, so the deletion shows a toast.
                                deleteVideo(context, videos.get(position).id, false);
                            }
                        })
                        .show();
            }
        });


        // Runs after the send listener is attached, so it replaces that listener with none and
        // greys the text. An active card gets the pink back.
        if (hide == true) {
            holder.sendText.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
            holder.sendText.setOnClickListener(null);
        } else {
            holder.sendText.setTextColor(context.getResources().getColor(R.color.colorDeepPink));
        }

        // Only the last card gets a 60dp bottom margin. At a display density of 3.0 that is 180
        // pixels. Its own view type keeps that holder from being reused for another card.
        if (position == videos.size() - 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    context.getResources().getDisplayMetrics());
            holder.cardView.setLayoutParams(params);
        }
    }

    @Override
    public long getItemId(int position) {
        // Moves the shared cursor, so its position afterwards is the last id requested.
        cursor.moveToPosition(position);
        return cursor.getLong(idColumnIndex);
    }

    @Override
    public int getItemCount() {
        // A null cursor counts as zero items.
        return (cursor != null) ? cursor.getCount() : 0;
    }


    // Halves both dimensions until the bitmap fits within the given bounds.
    public static Bitmap shrinkBitmap(Bitmap bitmap, int maxHeight, int maxWidth) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Bounds of 800 high and 500 wide turn a 2000 by 1200 bitmap into 1000 by 600, then 500 by
        // 300, where the loop stops. Integer halving keeps the aspect ratio only approximately. A
        // bound below 1 drives a dimension to zero.
        while (height > maxHeight || width > maxWidth) {
            height /= 2;
            width /= 2;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Rotates about the origin and sizes the result to the rotated bounds, so a 90-degree turn
     * swaps width and height. Filtering smooths pixels at angles that are not right angles.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Deletes through the provider by appending the id to its content URI. silence true suppresses
     * the confirmation toast.
     */
    public void deleteVideo(Context context, long id, Boolean silence) {
        Uri uri = ContentUris.withAppendedId(VideoProvider.CONTENT_URI, id);
        context.getContentResolver().delete(uri, null, null);
        if (!silence)
            Toast.makeText(context, "Video deleted", Toast.LENGTH_SHORT).show();
    }



}
