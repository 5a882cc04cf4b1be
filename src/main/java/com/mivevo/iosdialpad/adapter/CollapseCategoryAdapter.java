/*
 * Binds a list of category names to tappable text rows; each tap starts CategoriesVideoActivity
 * with the category and the current contact number as extras. The contact number is a mutable
 * field that click handlers read only when tapped, so setNumber takes effect on rows already
 * bound.
 */
package com.mivevo.iosdialpad.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivevo.iosdialpad.activites.CategoriesVideoActivity;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

/**
 * Strip of category names in the collapsed gallery header; tapping one opens that category's
 * screen, as CategoriesVideoAdapter does.
 */
public class CollapseCategoryAdapter extends RecyclerView.Adapter<CollapseCategoryAdapter.ChipHolder> {

    private final Activity activity;
    private final ArrayList<String> categoryNames;
    private String contactNumber;

    public CollapseCategoryAdapter(Activity activity, ArrayList<String> categoryNames, String contactNumber) {
        this.activity = activity;
        this.categoryNames = categoryNames;
        this.contactNumber = contactNumber;
    }

    /**
     * Changes the number sent by later taps without rebinding, since the listeners read the field
     * rather than a copy.
     */
    public void setNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(activity).inflate(R.layout.collapse_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        final String catName = categoryNames.get(position);
        holder.name.setText(catName);
        // The name is captured per bind, so a recycled holder gets the listener for its new
        // position's category.
        holder.name.setOnClickListener(v -> {
            Intent intent = new Intent(activity, CategoriesVideoActivity.class);
            intent.putExtra("categoryName", catName);
            intent.putExtra("ContactNumber", contactNumber);
            // Launched with request code 50. Unless the number equals the literal "checkNum", this
            // activity then finishes right away.
            activity.startActivityForResult(intent, 50);
            if (!contactNumber.equals("checkNum")) {
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryNames.size();
    }

    public static class ChipHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ChipHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvCategoryName);
        }
    }
}
