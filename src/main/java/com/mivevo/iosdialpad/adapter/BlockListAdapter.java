/*
 * Shows blocked numbers as rows with a name, a number, an avatar and an unblock button, working
 * directly on the list it was given. Each bind picks the avatar from the contact photo URI if
 * there is one, otherwise from a generic icon or a coloured initial. Tapping unblock opens a
 * confirmation dialog; confirming removes the number through PhoneBookUtils, then drops it from
 * the list and tells RecyclerView. addNumber and setNewData change the data from outside, and both
 * notify the view themselves.
 */
package com.mivevo.iosdialpad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.iosdialpad.model.BlockListModel;
import com.mivevo.iosdialpad.utils.DialogUtils;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mivevo.iosdialpad.views.CircularContactView;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;
import java.util.Locale;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.FilterViewHolder> {
    private final Activity activity;

    private ArrayList<BlockListModel> blockListModels;

    public BlockListAdapter(Activity activity, ArrayList<BlockListModel> blockListModels) {
        this.activity = activity;
        this.blockListModels = blockListModels;
    }

    /**
     * Appends at the end and notifies only that index, so rows already on screen are not rebound.
     */
    public void addNumber(BlockListModel blockListModel) {
        blockListModels.add(blockListModel);
        notifyItemInserted(blockListModels.size() - 1);
    }

    @Override
    public int getItemCount() {
        return blockListModels.size();
    }

    /**
     * Glide crops the photo to a circle and shows the unknown-contact icon while loading and on
     * failure; both listener methods return false, so Glide still sets the image or the error
     * drawable itself.
     */
    public void loadImage(ImageView contactImg, Uri iconUri) {
        Glide.with(contactImg.getContext()).asBitmap()
                .load(iconUri)
                .circleCrop()
                .placeholder(R.drawable.ic_contact_unknown)
                .error(R.drawable.ic_contact_unknown).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(contactImg);
    }

    /**
     * Swaps in a new list reference and redraws everything, because old and new lists can't be
     * compared row by row here.
     */
    public void setNewData(ArrayList<BlockListModel> blockListModels) {
        this.blockListModels = blockListModels;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        BlockListModel blockListModel = blockListModels.get(position);


        // With no display name, the number takes the name slot and the separate number line is
        // hidden, so it is not shown twice.
        if (blockListModel.displayName == null){
            FilterViewHolder.getNameView(holder).setText(blockListModel.number);
            FilterViewHolder.getNumberView(holder).setVisibility(View.GONE);
        }else {
            FilterViewHolder.getNameView(holder).setText(blockListModel.displayName);
            FilterViewHolder.getNumberView(holder).setVisibility(View.VISIBLE);
        }
        // The number text is set in both cases, so the hidden view still holds the right value if
        // this holder is later rebound to a named contact.
        FilterViewHolder.getNumberView(holder).setText(blockListModel.number);

        if (blockListModel.photoUri != null) {
           loadImage(FilterViewHolder.getContactView(holder).getImageView(), blockListModel.photoUri);
        } else {

            // Drops a photo load still running for the contact this row showed before.
            Glide.with(activity).clear(FilterViewHolder.getContactView(holder).getImageView());
            if (blockListModel.displayName == null) {
                FilterViewHolder.getContactView(holder).getImageView().setImageResource(R.drawable.ic_contact_unknown);
            } else {
                // Uses the first letter of the name, uppercased in the default locale; "anna"
                // gives "A", and an empty name gives an empty initial.
                String text = TextUtils.isEmpty(blockListModel.displayName) ? "" : blockListModel.displayName.substring(0, 1).toUpperCase(Locale.getDefault());
                FilterViewHolder.getContactView(holder).setTextAndBackgroundColor(text, Constant.getColorWrapper(activity, R.color.img_back_color));
            }

        }

        FilterViewHolder.getDeleteView(holder).setOnClickListener(v -> {
            String msgConfirmation = "Unblock " + blockListModel.number + " ?";
            DialogUtils.openAlertDialog(activity, msgConfirmation, "Unblock", null, button -> {
                PhoneBookUtils.deleteFromBlocklist(activity, blockListModel.number);
                // The position is read from the holder when the user confirms, not taken from bind
                // time, because earlier removals can shift this row.
                blockListModels.remove(holder.getAbsoluteAdapterPosition());
                // RecyclerView still reports the old position here because it has not yet been
                // told of the removal, so the same index is removed and notified.
                notifyItemRemoved(holder.getAbsoluteAdapterPosition());
                // When the last entry is gone a full data-set change is sent as well, after the
                // single-item removal.
                if (blockListModels.size() == 0) {
                    notifyDataSetChanged();
                }
            });
        });


    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_call_block_list, parent, false);
        return new FilterViewHolder(v);
    }


    /**
     * Looks up the four row views once per inflated row; the static getters let the adapter reach
     * them without touching the fields directly.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        private final MaterialTextView txt_contact_name;
        private final MaterialTextView txt_contact_number;
        private final CircularContactView favourite_img_contact;
        private final AppCompatImageView delete_blocked_contact;


        public FilterViewHolder(@NonNull View view) {
            super(view);

            txt_contact_name = view.findViewById(R.id.txt_contact_name);
            txt_contact_number = view.findViewById(R.id.txt_contact_number);
            favourite_img_contact = view.findViewById(R.id.favourite_img_contact);
            delete_blocked_contact = view.findViewById(R.id.delete_blocked_contact);
        }

        public static MaterialTextView getNameView(FilterViewHolder holder) {
            return holder.txt_contact_name;
        }

        public static MaterialTextView getNumberView(FilterViewHolder holder) {
            return holder.txt_contact_number;
        }

        public static CircularContactView getContactView(FilterViewHolder holder) {
            return holder.favourite_img_contact;
        }

        public static AppCompatImageView getDeleteView(FilterViewHolder holder) {
            return holder.delete_blocked_contact;
        }


    }
}
