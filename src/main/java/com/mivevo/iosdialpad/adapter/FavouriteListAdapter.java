/*
 * Shows a list of ContactBean favourites and forwards taps to a FavouriteListener: a row tap
 * reports the bean and its current position, while the remove button reports only the contact id.
 * The adapter never changes its list on delete; the row stays until refresh swaps in a new list
 * and redraws every row.
 */
package com.mivevo.iosdialpad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.iosdialpad.model.ContactBean;
import com.mivevo.iosdialpad.views.CircularContactView;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of starred contacts: photo or initial, name and number; a tap opens the contact and the
 * remove button un-stars it.
 */
public class FavouriteListAdapter extends RecyclerView.Adapter<FavouriteListAdapter.FavViewHolder> {

    public interface FavouriteListener {
        void onViewClick(ContactBean contactBean, int position);

        void onDeleteClick(String contactId);
    }

    private final Activity activity;
    /**
     * Not final so that refresh can replace it. It may be null, which getItemCount treats as an
     * empty list.
     */
    private ArrayList<ContactBean> list;
    private final FavouriteListener listener;

    public FavouriteListAdapter(Activity activity, ArrayList<ContactBean> list, FavouriteListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    public void refresh(ArrayList<ContactBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FavViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_favourite_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FavViewHolder holder, int position) {
        ContactBean bean = list.get(position);
        String name = bean.getDisplayName();
        // With no display name, the number fills the name line too and the avatar gets an empty
        // initial. Otherwise the initial is the first character upper-cased, e.g. "anna" gives
        // "A".
        holder.name.setText(TextUtils.isEmpty(name) ? bean.getPhoneNumber() : name);
        holder.number.setText(bean.getPhoneNumber());
        String initial = TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault());
        holder.image.setTextAndBackgroundColor(initial, Constant.getColorWrapper(activity, R.color.img_back_color));
        // Glide is asked for a photo only when the bean has a photo id.
        if (!TextUtils.isEmpty(bean.getPhotoId())) {
            Glide.with(activity).load(bean.getPhotoId()).into(holder.image.getImageView());
        }
        // The position is read at click time, not captured at bind, so it stays correct after
        // items above it move.
        holder.itemView.setOnClickListener(v -> listener.onViewClick(bean, holder.getAbsoluteAdapterPosition()));
        holder.remove.setOnClickListener(v -> listener.onDeleteClick(bean.getContactId()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class FavViewHolder extends RecyclerView.ViewHolder {
        final CircularContactView image;
        final TextView name, number;
        final TextView remove;

        FavViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.fav_contact_image);
            name = itemView.findViewById(R.id.fav_contact_name);
            number = itemView.findViewById(R.id.fav_contact_number);
            remove = itemView.findViewById(R.id.fav_contact_remove);
        }
    }
}
