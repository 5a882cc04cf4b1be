/*
 * Fills a grid of portrait image tiles: the first tile opens the system image picker, and each
 * later tile shows a thumbnail that opens a preview screen for the matching full image. Each bind
 * reads the saved "videoThumb" preference to decide which tile carries the selected marker.
 * imageThumbList and imageList are read at the same index, so they must stay parallel, and entry 0
 * of imageThumbList is a placeholder because tile 0 never shows it. The contact number given at
 * construction or by setNumber travels to the preview screen as an extra.
 */
package com.mivevo.iosdialpad.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.activites.PreviewSetActivity;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.mitra.icall.dialer.callscreen.R;

import java.io.File;
import java.util.ArrayList;

public class ImageThumbAdapter extends RecyclerView.Adapter<ImageThumbAdapter.AppHolder>{

  private final Activity activity;
  private final ArrayList<String> imageThumbList;
  private final ArrayList<String> imageList;
  private final Preference mPreference;
  private String contactNumber;

  public ImageThumbAdapter(Activity activity, ArrayList<String> imageThumbList, ArrayList<String> imageList, String contactNumber) {
    this.activity = activity;
    this.imageThumbList = imageThumbList;
    mPreference = new Preference(activity);
    this.imageList = imageList;
    this.contactNumber = contactNumber;
  }

  /**
   * Builds a Glide cache key from the file's last-modified time, so a rewritten file gets a new
   * key; File.lastModified returns 0 for a missing file, so every missing path shares one key.
   */
  private Key getGlideSignature(String path)
  {
    File file = new File(path);
    String version = String.valueOf(file.lastModified());
    return new ObjectKey(version);
  }

  @NonNull
  @Override
  public ImageThumbAdapter.AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity).inflate(R.layout.image_rv,parent,false);
    return new AppHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull AppHolder holder, int position) {

    // A width over height of 0.5625 is 9:16, which gives tall portrait tiles.
    AppHolder.getRootLayout(holder).setAspectRatio(.5625f);

    String thumb = imageThumbList.get(position);

    // Hidden first because holders are recycled: a holder that marked an earlier row would
    // otherwise keep its marker.
    AppHolder.getLoutDefault(holder).setVisibility(View.GONE);

    String savedThumb = mPreference.getString("videoThumb");

    if (position != 0) {
      // Clears the yellow background a recycled holder may keep from tile 0.
      AppHolder.getImageView(holder).setBackground(null);
      loadImage(AppHolder.getImageView(holder),thumb);
      // A match marks this tile as the current choice and, during the bind itself, writes "result"
      // true and "listData" "nothing" to preferences.
      if (savedThumb != null && savedThumb.equals(thumb)) {
        AppHolder.getLoutDefault(holder).setVisibility(View.VISIBLE);
        mPreference.setBoolean("result", true);
        mPreference.setString("listData", "nothing");
      }
    } else {

      AppHolder.getImageView(holder).setBackgroundColor(Color.YELLOW);
      AppHolder.getImageView(holder).setImageResource(R.drawable.ic_gallary);

      // Tile 0 counts as chosen when the saved value came from the gallery, which is recognised by
      // the "fromGallery" substring rather than by exact equality.
      if (savedThumb != null && savedThumb.contains("fromGallery")) {
        AppHolder.getLoutDefault(holder).setVisibility(View.VISIBLE);
      }
    }

    AppHolder.getLoutImageView(holder).setOnClickListener(v -> {

      // Reads the holder's current position at click time, not the bound position, so a shifted
      // row still maps to the right entry.
      if (holder.getAbsoluteAdapterPosition() == 0) {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picked image comes back to the activity's onActivityResult with request code 40.
        activity.startActivityForResult(intent, 40);

      } else {

        String thumb2 = imageThumbList.get(holder.getAbsoluteAdapterPosition());

        // The title is the file name without its extension: "/a/b/rose.jpg" gives "rose.jpg", then
        // "rose". A name with no dot makes lastIndexOf return -1, and substring then throws.
        String s = thumb2.substring(thumb2.lastIndexOf('/') + 1);
        String title = s.substring(0, s.lastIndexOf('.'));

        Intent intent = new Intent(activity, PreviewSetActivity.class);
        intent.putExtra("title", title);
        // The full image path comes from imageList at the same index as the thumbnail.
        intent.putExtra("path", imageList.get(holder.getAbsoluteAdapterPosition()));
        intent.putExtra("thumb", thumb2);
        intent.putExtra("ContactNumber",contactNumber);
        intent.putExtra("ext", ".jpg");

        // start your next activity
        activity.startActivityForResult(intent, 9);


      }

    });

  }

  @Override
  public int getItemCount() {
    return imageThumbList.size();
  }

  /**
   * thumbnail(0.01f) first shows a copy at one percent of the size while the full image loads; if
   * loading fails, the error drawable is shown.
   */
  public void loadImage(ImageView imageView, String imageUrl) {
    Glide.with(imageView.getContext())
        .load(imageUrl)
        .apply(Constant.thumoption)
        .thumbnail(0.01f)
        .centerCrop()
        .error(R.drawable.background_set_all)
        .into(imageView);
  }

  /**
   * Rows already bound pick up the new number, since the click handler reads the field when
   * tapped.
   */
  public void setNumber(String ContactNumber){
    this.contactNumber = ContactNumber;
  }

  /**
   * Caches the four views of one row; the static getters hand them to the adapter.
   */
  public static class AppHolder extends RecyclerView.ViewHolder {

    private final AspectRatioFrameLayout rootLayout;
    private final CardView loutImageView;
    private final ImageView imageview;
    private final LinearLayout loutDefault;

    public AppHolder(@NonNull View itemView) {
      super(itemView);
      rootLayout = itemView.findViewById(R.id.rootLayout);
      loutImageView = itemView.findViewById(R.id.loutImageView);
      imageview = itemView.findViewById(R.id.imageView);
      loutDefault = itemView.findViewById(R.id.loutDefault);
    }

    public static AspectRatioFrameLayout getRootLayout(AppHolder holder) {
      return holder.rootLayout;
    }

    public static LinearLayout getLoutDefault(AppHolder holder) {
      return holder.loutDefault;
    }

    public static ImageView getImageView(AppHolder holder) {
      return holder.imageview;
    }

    public static CardView getLoutImageView(AppHolder holder) {
      return holder.loutImageView;
    }

  }

}
