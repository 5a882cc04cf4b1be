/*
 * Shows a two-column grid of video thumbnails for one or more remote folders under basePath and
 * opens PreviewSetActivity for the tapped video. Each bind builds the thumbnail and video URLs
 * from the item's file name and folder, then marks the row whose thumbnail URL equals the
 * "videoThumb" preference. With no saved value, the row named Constant.defaultVidName is marked
 * instead. A tap checks for a network connection before starting the preview, and finishes this
 * activity unless the contact number is "checkNum".
 */
package com.mivevo.iosdialpad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.activites.PreviewSetActivity;
import com.google.android.material.snackbar.Snackbar;
import com.mitra.icall.dialer.callscreen.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CatListAdapter extends RecyclerView.Adapter<CatListAdapter.MyViewHolder> {

    public int itemHeight;
    public int itemWidth;
    public String contactNumber;
    public Preference resultPreference;
    public ArrayList<String> videoNames = new ArrayList<>();
    public Activity activity;
    public String basePath;
    public View rootView;
    public Preference preference;
    public float density;
    public String folderName;
    public ArrayList<String> folders;
    private List<File> listFiles;

    public CatListAdapter(Activity ctx, ArrayList<String> videoNames, String basePath, View mainView, String folderName, String contactNumber) {
        this.activity = ctx;
        this.videoNames = videoNames;
        this.folderName = folderName;
        this.basePath = basePath;
        this.rootView = mainView;
        this.contactNumber = contactNumber;
        preference = new Preference(activity);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        density = ctx.getResources().getDisplayMetrics().density;
        // Two columns fill the width minus 48 dp in a 450:800 ratio; at 1080 px and density 3,
        // width is (1080 - 144) / 2 = 468 and height is 468 * 800 / 450 = 832.
        itemWidth = (int) (displaymetrics.widthPixels - 48 * density);
        itemWidth /= 2;
        itemHeight = itemWidth * 800 / 450;
        resultPreference = new Preference(activity);
    }

    /**
     * Returns null both when the asset can't be opened and when BitmapFactory can't decode it; the
     * stream is closed either way.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try (InputStream in = assetManager.open(strName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * Walks subfolders recursively and keeps only files whose name ends in ".mp4", matching case
     * exactly, so ".MP4" files are left out.
     */
    private List<File> getListFiles(File file) {
        ArrayList<File> arrayList = new ArrayList<>();
        Log.i("parentDir : ", " : " + file.toString());
        for (File file2 : file.listFiles()) {
            if (file2.isDirectory()) {
                arrayList.addAll(getListFiles(file2));
            } else if (file2.getName().endsWith(".mp4")) {
                arrayList.add(file2);
            }
        }
        return arrayList;
    }

    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Reports only whether an active network exists and is connected, not whether the server
        // can be reached.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public int getItemCount() {
        return this.videoNames.size();
    }

    /**
     * Drops the first character; an empty string makes substring throw.
     */
    public String removeFirstChar(String str) {
        return str.substring(1);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            holder.card.setLayoutParams(params);

            String videoName = videoNames.get(position);
            // The name without its extension becomes the title and base of the video file, so
            // "Rain Drop.jpg" in folder "Nature" gives thumbnail
            // basePath/Nature/thum/Rain%20Drop.jpg and video basePath/Nature/Rain%20Drop.mp4. A
            // name with no dot makes substring throw, and the outer catch leaves the row unfilled.
            final String videoName2 = videoName.substring(0, videoName.lastIndexOf('.'));
            String videoType = ".mp4";
            String data = videoName2 + videoType;
            // When the public folders list is set it must line up with videoNames by position;
            // otherwise every item uses the single folderName.
            String folder = folders != null ? folders.get(position) : folderName;
            final String url_thumb = basePath + "/" + folder + "/thum/" + videoName.replace(" ", "%20");
            final String url_video = basePath + "/" + folder + "/" + data.replace(" ", "%20");
            String result = preference.getString("videoThumb");

            // Hidden first, because a recycled row may still show the marker from its previous
            // item.
            holder.defaultLayout.setVisibility(View.GONE);
            if (result != null) {
                if (result.equals(url_thumb)) {
                    holder.defaultLayout.setVisibility(View.VISIBLE);
                    // Binding the selected row also writes the "result" and "listData"
                    // preferences, so the stored values depend on this row having been bound.
                    resultPreference.setBoolean("result", true);
                    resultPreference.setString("listData", url_thumb);
                }
            } else {
                boolean defaultImgselected = videoName2.equals(Constant.defaultVidName);
                if (defaultImgselected) {
                    holder.defaultLayout.setVisibility(View.VISIBLE);
                }
            }

            // The default thumbnail comes from a bundled drawable rather than from the network.
            if (url_thumb.contains("IOSDefault.jpg")) {
                holder.thumbnail.setImageResource(R.drawable.wp_0);
            } else {
                Glide.with(this.activity).load(url_thumb).apply(Constant.thumoption).into(holder.thumbnail);
            }
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        if (isNetworkAvailable()) {
                            Intent intent = new Intent(activity, PreviewSetActivity.class);
                            intent.putExtra("title", videoName2);
                            intent.putExtra("path", url_video);
                            intent.putExtra("thumb", url_thumb);
                            intent.putExtra("ext", ".mp4");
                            intent.putExtra("ContactNumber", contactNumber);
                            activity.startActivityForResult(intent, 9);
                            // Unless the number is the marker "checkNum", this screen finishes
                            // once the preview is started.
                            if (!contactNumber.equals("checkNum")) {
                                activity.finish();
                            }
                        } else {
                            Snackbar.make(rootView, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflateView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_video, parent, false);
        return new MyViewHolder(inflateView);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout clickLayout;
        public ImageView thumbnail;
        public LinearLayout defaultLayout;
        public CardView card;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.vidImage);
            this.defaultLayout = itemView.findViewById(R.id.loutDefault);
            this.clickLayout = itemView.findViewById(R.id.relvid);
            this.card = itemView.findViewById(R.id.card);
        }
    }
}
