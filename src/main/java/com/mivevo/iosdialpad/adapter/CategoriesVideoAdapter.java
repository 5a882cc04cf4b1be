/*
 * Shows one row per video category, with its name and a thumbnail from
 * baseFolder/<category>/thum/, and opens CategoriesVideoActivity for the tapped category. The
 * contact number set at construction or through setNumber goes along with the launch, and this
 * activity finishes afterwards unless the number is "checkNum".
 */
package com.mivevo.iosdialpad.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.iosdialpad.activites.CategoriesVideoActivity;
import com.mivevo.iosdialpad.model.Item;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

public class CategoriesVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<Item> items;
    private final Activity activity;
    public String contactNumber;
    public String baseFolder;

    /**
     * Only the item list, activity, base folder and number are kept; the folder and first-image
     * lists passed in are not stored.
     */
    public CategoriesVideoAdapter(Activity baseActivity, ArrayList<String> folders, ArrayList<Item> items, ArrayList<String> firstImages, String baseFolder, String contactNumber) {
        this.activity = baseActivity;
        this.items = items;
        this.contactNumber = contactNumber;
        this.baseFolder = baseFolder;
    }

    /**
     * Static accessor used by the click listener to reach the adapter's activity.
     */
    public static Activity getActivity(CategoriesVideoAdapter categoriesVideoAdapter) {
        return categoriesVideoAdapter.activity;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates NoteViewHolder.
        NoteViewHolder noteViewHolder = (NoteViewHolder) holder;
        final String catName = items.get(position).getCategory();
        noteViewHolder.tvVideoCat.setText(catName);
        noteViewHolder.rLoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(CategoriesVideoAdapter.this), CategoriesVideoActivity.class);
                intent.putExtra("categoryName", catName);
                intent.putExtra("ContactNumber", contactNumber);
                // Started with request code 50 so the launching activity can pick out the result.
                CategoriesVideoAdapter.getActivity(CategoriesVideoAdapter.this).startActivityForResult(intent, 50);
                if (!contactNumber.equals("checkNum")) {
                    activity.finish();
                }

            }
        });

        String imgName = this.items.get(position).getItemName();
        // Spaces in the image name become %20 so the string can be used as a URL; the category
        // name is used as is.
        String relPath = this.baseFolder + "/" + catName + "/thum/" + imgName.replace(" ", "%20");
        // Row 0 always shows the bundled drawable, whatever that item's image name is.
        if (position == 0) {
            noteViewHolder.thumbnail.setImageResource(R.drawable.wp_0);
        } else {
            Glide.with(this.activity).load(relPath).apply(Constant.thumoption).into(noteViewHolder.thumbnail);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout params from the row XML are not
        // applied.
        View inflateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_top_item, null);
        return new NoteViewHolder(inflateView);
    }

    public void setNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView tvVideoCat;
        public LinearLayout rLoutMain;

        public NoteViewHolder(View itemView) {
            super(itemView);
            this.tvVideoCat = itemView.findViewById(R.id.tvVideoCat);
            this.rLoutMain = itemView.findViewById(R.id.rLoutMain);
            this.thumbnail = itemView.findViewById(R.id.imgCategory);
        }
    }
}
