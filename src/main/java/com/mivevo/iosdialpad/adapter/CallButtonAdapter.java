package com.mivevo.iosdialpad.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mitra.icall.dialer.callscreen.R;

import java.io.File;
import java.util.ArrayList;

public class CallButtonAdapter extends RecyclerView.Adapter<CallButtonAdapter.MyViewHolder> {

    public int itemHeight;
    public int itemWidth;
    public Preference preference;
    private final ArrayList<String> asset_path;
    private final Activity activity;
    public float density;


    public CallButtonAdapter(Activity ctx, ArrayList<String> assetPaths) {

        this.activity = ctx;
        this.asset_path = assetPaths;

        preference = new Preference(activity);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        density = ctx.getResources().getDisplayMetrics().density;
        // Two columns fill the screen width minus 48 dp of padding, with a 507:750 width-to-height
        // ratio; on a 1080 px screen at density 3, width is (1080 - 144) / 2 = 468 and height is
        // 468 * 750 / 507 = 692 after integer division.
        itemWidth = (int) (displaymetrics.widthPixels - 48 * density);
        itemWidth /= 2;
        itemHeight = itemWidth * 750 / 507;
    }

    private RequestOptions getGlideRequestOptions(String file) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .signature(getGlideSignature(file));
    }

    /**
     * The cache signature is the file's last-modified time, so Glide treats the file as new once
     * it changes; File.lastModified gives 0 for a file that doesn't exist.
     */
    private Key getGlideSignature(String file) {
        File mFile = new File(file);
        String lastModified = String.valueOf(mFile.lastModified());
        return new ObjectKey(lastModified);
    }

    @Override
    public int getItemCount() {
        return asset_path.size();
    }

    /**
     * Caches the decoded resource on disk; both listener methods return false, so Glide still
     * handles the result and the error itself.
     */
    public void loadImage(ImageView imgThumb, Uri iconUri) {
        Glide.with(imgThumb.getContext()).asBitmap()
                .load(iconUri).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imgThumb);
    }


    /**
     * When nothing is saved, the first asset counts as selected; this needs a non-empty asset
     * list, because get(0) throws on an empty one.
     */
    public String getSavedTheme() {
        String defaultTheme = "file:///android_asset/" + asset_path.get(0);
        return preference.getString(Constant.scall, defaultTheme);
    }


    @Override
    public void onBindViewHolder(@NonNull CallButtonAdapter.MyViewHolder holder, int position) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.parentLayout.setLayoutParams(params);
        // The selection marker is reset on every bind because recycled rows may still show it for
        // the item they held before.
        holder.selectedLayout.setVisibility(View.GONE);

        String currentCall = "file:///android_asset/" + asset_path.get(position);
        String savedTheme = getSavedTheme();


        // The saved value must be the full asset URI, prefix included, for the match to succeed.
        if (savedTheme.equals(currentCall)) {
            holder.selectedLayout.setVisibility(View.VISIBLE);
        }

        loadImage(holder.thumbnail, Uri.parse(currentCall));
    }

    @NonNull
    @Override
    public CallButtonAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new CallButtonAdapter.MyViewHolder(((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.callbtn_row, parent, false));
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public RelativeLayout parentLayout;
        public LinearLayout selectedLayout;

        public MyViewHolder(View view) {

            super(view);

            this.thumbnail = view.findViewById(R.id.ivcallitem);
            this.selectedLayout = view.findViewById(R.id.loutSelected);

            CardView card = view.findViewById(R.id.relcallitem);
            this.parentLayout = view.findViewById(R.id.parentLyt);

        }
    }
}
