/*
 * Lists quick-response messages with a delete icon on each row and keeps the list saved in TinyDB
 * under "quickResList". The adapter holds the caller's list itself, so deletions and additions
 * made here change that list too. Each change mutates the list, tells the RecyclerView which row
 * changed, and rewrites the whole list to storage.
 */
package com.mivevo.iosdialpad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivevo.iosdialpad.model.QuickResponseModel;
import com.mivevo.iosdialpad.utils.TinyDB;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

public class QuickResponseAdapter extends RecyclerView.Adapter<QuickResponseAdapter.FilterViewHolder> {

  private final Activity activity;
  private final ArrayList<QuickResponseModel> quickResponseModels;
  /**
   * The storage that the whole list is written to after every add or delete.
   */
  private final TinyDB tinyDB;

  public QuickResponseAdapter(Activity activity, TinyDB tinyDB, ArrayList<QuickResponseModel> quickResponseModels) {
    this.activity = activity;
    this.tinyDB = tinyDB;
    this.quickResponseModels = quickResponseModels;
  }

  @NonNull
  @Override
  public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity).inflate(R.layout.quick_response_list,parent,false);
    return new FilterViewHolder(view);
  }

  @Override
  @SuppressLint("NotifyDataSetChanged")
  @RequiresApi(api = Build.VERSION_CODES.N)
  public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {

    QuickResponseModel quickResponseModel = quickResponseModels.get(position);

    FilterViewHolder.getTvMsg(holder).setText(quickResponseModel.msg);

    // Rows that may not be deleted get a disabled icon with a second drawable; the state is set on
    // every bind because holders are recycled.
    if (quickResponseModels.get(position).canDelete){
      FilterViewHolder.getIvDelete(holder).setEnabled(true);
      FilterViewHolder.getIvDelete(holder).setImageResource(R.drawable.ic_delete_dash);
    }else{
      FilterViewHolder.getIvDelete(holder).setEnabled(false);
      FilterViewHolder.getIvDelete(holder).setImageResource(R.drawable.ic_delete_dash2);
    }

    FilterViewHolder.getIvDelete(holder).setOnClickListener(v -> {

      // Rechecks canDelete against the item now at the holder's position, which may differ from
      // the one bound if rows shifted.
      if (quickResponseModels.get(holder.getAbsoluteAdapterPosition()).canDelete) {
        quickResponseModels.remove(holder.getAbsoluteAdapterPosition());

        // Rewrites the full list, not just the removed entry, so storage always mirrors the
        // in-memory list.
        tinyDB.putListObject("quickResList",quickResponseModels);

        notifyItemRemoved(holder.getAbsoluteAdapterPosition());

        // An emptied list also gets a full refresh on top of the removal notice.
        if (quickResponseModels.size() == 0){
          notifyDataSetChanged();
        }

      }

    });

  }

  /**
   * Appends to the end: with three items, the new one lands at index 3, which is the value size()
   * - 1 gives after the add.
   */
  public void addQuickResponse(QuickResponseModel model){
    quickResponseModels.add(model);
    notifyItemInserted(quickResponseModels.size() - 1);

    tinyDB.putListObject("quickResList",quickResponseModels);

  }

  @Override
  public int getItemCount() {
    return quickResponseModels.size();
  }

  /**
   * Holds the message text and the delete icon of one row.
   */
  public static class FilterViewHolder extends RecyclerView.ViewHolder {

    private final MaterialTextView tv_msg;
    private final AppCompatImageView iv_delete;

    public FilterViewHolder(@NonNull View itemView){
      super(itemView);

      tv_msg = itemView.findViewById(R.id.tv_msg);
      iv_delete = itemView.findViewById(R.id.iv_delete);
    }

    public static MaterialTextView getTvMsg(FilterViewHolder holder) {
      return holder.tv_msg;
    }

    public static AppCompatImageView getIvDelete(FilterViewHolder holder) {
      return holder.iv_delete;
    }

  }

}
