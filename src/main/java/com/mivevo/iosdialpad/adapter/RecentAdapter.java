/*
 * Shows grouped recent calls as swipeable rows, one per ContactHistoryBean, each row summarising
 * its call details by the newest entry at index 0. Tapping a row places a call and the view icon
 * opens the detail screen. Swiping out the delete action removes every call in the group from the
 * system call log and then drops the row. animateTo brings the adapter's own copy of the list to a
 * new list through removals, additions and moves, in that order, so the RecyclerView can animate
 * each change; refresh instead swaps in the given list and redraws everything. When showHistory is
 * set, only the last row shows a button that opens the full call log.
 */
package com.mivevo.iosdialpad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.mivevo.iosdialpad.activites.CallHistoryDetailActivity;
import com.mivevo.iosdialpad.activites.CallLogActivity;
import com.mivevo.iosdialpad.model.ContactHistoryBean;
import com.mivevo.iosdialpad.model.HistoryDetailBean;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mivevo.CallerId.utils.Constant;
import com.google.android.material.button.MaterialButton;
import com.mitra.icall.dialer.callscreen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentAdapter extends RecyclerSwipeAdapter<RecentAdapter.RecentViewHolder>{

  public Activity activity;
  public LayoutInflater layoutInflater;
  /**
   * When true, the last row carries the show-all-history button.
   */
  private final boolean showHistory;
  /**
   * animateTo compares entries with equals, so ContactHistoryBean equality decides which rows
   * count as the same.
   */
  public List<ContactHistoryBean> contactHistories;
  // One listener for every row: each bind removes it before adding it, so a recycled layout holds
  // it once.
  private final SwipeLayout.SwipeListener swipeListener = new SimpleSwipeListener() {
    @Override
    public void onOpen(SwipeLayout layout) {
    }
  };

  /**
   * The list is copied, so the edits animateTo makes do not touch the caller's list.
   */
  public RecentAdapter(Activity activity, ArrayList<ContactHistoryBean> contactHistories, boolean showHistory) {

    this.activity = activity;
    layoutInflater = LayoutInflater.from(activity);
    this.contactHistories = new ArrayList<>(contactHistories);
    this.showHistory = showHistory;

  }

  /**
   * Order matters: removals leave only kept items, additions insert new ones at their target
   * index, and moves put the rest in place. For old [A,B,C] and new [C,A,D]: removing B gives
   * [A,C], adding D at 2 gives [A,C,D], and moving A from 0 to 1 gives [C,A,D].
   */
  public void animateTo(List<ContactHistoryBean> models) {
    applyAndAnimateRemovals(models);
    applyAndAnimateAdditions(models);
    applyAndAnimateMovedItems(models);
  }

  private void applyAndAnimateRemovals(List<ContactHistoryBean> newModels) {
    // Walks backwards so that removing index i does not shift the indexes still to visit.
    for (int i = contactHistories.size() - 1; i >= 0; i--) {
      final ContactHistoryBean model = contactHistories.get(i);
      if (!newModels.contains(model)) {
        removeItem(i);
      }
    }
  }

  private void applyAndAnimateAdditions(List<ContactHistoryBean> newModels) {
    for (int i = 0, count = newModels.size(); i < count; i++) {
      final ContactHistoryBean model = newModels.get(i);
      if (!contactHistories.contains(model)) {
        addItem(i, model);
      }
    }
  }

  private void applyAndAnimateMovedItems(List<ContactHistoryBean> newModels) {
    // Walks from the last target index down to 0; indexOf finds the item's current index after the
    // earlier moves.
    for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
      final ContactHistoryBean model = newModels.get(toPosition);
      final int fromPosition = contactHistories.indexOf(model);
      if (fromPosition >= 0 && fromPosition != toPosition) {
        moveItem(fromPosition, toPosition);
      }
    }
  }

  public void removeItem(int position) {
    contactHistories.remove(position);
    notifyItemRemoved(position);
  }

  public void addItem(int position, ContactHistoryBean model) {
    contactHistories.add(position, model);
    notifyItemInserted(position);
  }

  public void moveItem(int fromPosition, int toPosition) {
    final ContactHistoryBean model = contactHistories.remove(fromPosition);
    contactHistories.add(toPosition, model);
    notifyItemMoved(fromPosition, toPosition);
  }

  /**
   * Unlike the constructor, this keeps the given list itself and redraws all rows without
   * animation.
   */
  public void refresh(ArrayList<ContactHistoryBean> contactHistories) {
    this.contactHistories = contactHistories;
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = layoutInflater.inflate(R.layout.recent_rv,parent,false);
    return new RecentViewHolder(view);
  }

  public List<ContactHistoryBean> getContactDetails() {
    return contactHistories;
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(@NonNull RecentViewHolder holder, int position) {

    RecentViewHolder.getSwipeLayout(holder).removeSwipeListener(swipeListener);
    RecentViewHolder.getSwipeLayout(holder).addSwipeListener(swipeListener);

    if (showHistory){

      // Other rows are reset to GONE, so a recycled holder shows the button only at the last
      // position.
      if (position == (contactHistories.size() - 1)){
        RecentViewHolder.getButtonShowAllHistory(holder).setVisibility(View.VISIBLE);
      }else{
        RecentViewHolder.getButtonShowAllHistory(holder).setVisibility(View.GONE);
      }

    }else{
      RecentViewHolder.getButtonShowAllHistory(holder).setVisibility(View.GONE);
    }

    RecentViewHolder.getButtonShowAllHistory(holder).setOnClickListener(v -> {
      activity.startActivity(new Intent(activity,CallLogActivity.class));
    });

    ContactHistoryBean contactHistory = contactHistories.get(position);

    String contactName;

    // A group named "Unknown" shows its formatted phone number instead.
    if (contactHistory.getDisplayName().equals("Unknown")) {

      contactName = "" + Constant.formatPhoneNo(contactHistory.getPhoneNumber());
    } else {

      contactName = "" + contactHistory.getDisplayName();
    }

    // Icon and name colour are reset before styling because a recycled holder may still show the
    // icon or red name of an earlier row.
    RecentViewHolder.getOutgoingImg(holder).setVisibility(View.INVISIBLE);

    RecentViewHolder.getTvName(holder).setTextColor(Constant.getColorWrapper(activity, R.color.dark_black));

    ArrayList<HistoryDetailBean> details = contactHistory.getDetails();

    // Styling follows the newest detail: an outgoing call shows the outgoing icon, a missed call
    // turns the name red. details must not be empty or get(0) throws.
    if (details.get(0).callType == CallLog.Calls.OUTGOING_TYPE) {

      RecentViewHolder.getOutgoingImg(holder).setVisibility(View.VISIBLE);
    } else if (details.get(0).callType == CallLog.Calls.MISSED_TYPE) {

      RecentViewHolder.getTvName(holder).setTextColor(Constant.getColorWrapper(activity, R.color.simple_red));
    }

    // Groups with several calls show their count: three details give "Name (3) ".
    if (details.size()>=2) {

      contactName = contactName + " (" + details.size() + ") ";
    }

    RecentViewHolder.getTvName(holder).setText(contactName);

    if (!TextUtils.isEmpty(contactHistory.getSim())) {

      RecentViewHolder.getTvInfo(holder).setText(contactHistory.getSim());

      // A fully transparent SIM colour (alpha 0) falls back to black text so the label stays
      // visible.
      if (Color.alpha(contactHistory.simColor) == 0) {
        RecentViewHolder.getTvInfo(holder).setTextColor(Color.BLACK);
      } else {
        RecentViewHolder.getTvInfo(holder).setTextColor(contactHistory.simColor);
      }

    } else {

      // With no SIM label, the row shows "unknown" in gray.
      RecentViewHolder.getTvInfo(holder).setText("unknown");
      RecentViewHolder.getTvInfo(holder).setTextColor(Constant.getColorWrapper(activity, R.color.gray));
    }

    // The time shown is that of the newest detail, at index 0.
    RecentViewHolder.getTimeTxt(holder).setText(PhoneBookUtils.getTimeStr(details.get(0).callDate));

    RecentViewHolder.getInfoLayout(holder).setOnClickListener(v -> {
      int adapterPosition = holder.getAbsoluteAdapterPosition();
      // A row being removed or not yet laid out reports NO_POSITION, and the tap is then ignored.
      if (adapterPosition == RecyclerView.NO_POSITION) return;

      PhoneBookUtils.makeCall(activity, contactHistories.get(adapterPosition).getPhoneNumber().trim());
    });

    RecentViewHolder.getButtonDelete(holder).setOnClickListener(v -> {
      int adapterPosition = holder.getAbsoluteAdapterPosition();
      if (adapterPosition == RecyclerView.NO_POSITION) return;

      // Drops this layout from the swipe manager's set of shown layouts before the row disappears.
      mItemManger.removeShownLayouts(RecentViewHolder.getSwipeLayout(holder));

      ArrayList<HistoryDetailBean> currentDetails = contactHistories.get(adapterPosition).getDetails();

      // Deletes every call log entry of the group, one provider call per id, before touching the
      // list.
      for (int i = 0; i < currentDetails.size(); i++) {
        DeleteCallById(currentDetails.get(i).callLogId);
      }

      contactHistories.remove(adapterPosition);
      notifyItemRemoved(adapterPosition);
      // The row above a removed last row becomes the last one and must show the history button.
      if (showHistory && adapterPosition > 0 && adapterPosition == contactHistories.size()) {
        notifyItemChanged(adapterPosition - 1);
      }
      // Closes any rows left swiped open.
      mItemManger.closeAllItems();
      // An emptied list gets a full redraw as well.
      if (contactHistories.size()<=0) {
        notifyDataSetChanged();
      }
    });
    // Lets the swipe manager restore or reset this row's open state for its position.
    mItemManger.bindView(holder.itemView, position);
    
    RecentViewHolder.getViewBtn(holder).setOnClickListener(v -> {
      int adapterPosition = holder.getAbsoluteAdapterPosition();
      if (adapterPosition == RecyclerView.NO_POSITION) return;

      try {

        Intent intent = new Intent(activity, CallHistoryDetailActivity.class);
        // The whole group is passed as an extra, so ContactHistoryBean must be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("contact", contactHistories.get(adapterPosition));
        intent.putExtra("phone_number", contactHistories.get(adapterPosition).getPhoneNumber());
        intent.putExtra("show_logs", true);
        intent.putExtra("title", "Recents");
        activity.startActivity(intent);
        // Applies the slide animation to the transition just started.
        activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

      } catch (Exception e) {
        e.printStackTrace();
      }
    });

  }


  @Override
  public int getItemCount() {
    return contactHistories.size();
  }

  /**
   * Every row uses the same swipe view id.
   */
  @Override
  public int getSwipeLayoutResourceId(int position) {
    return R.id.swipe;
  }

  /**
   * Caches one row's views; the static getters hand them to the adapter.
   */
  public static class RecentViewHolder extends RecyclerView.ViewHolder{

    private final LinearLayout buttonDelete;
    private final SwipeLayout swipeLayout;
    private final TextView tvName;
    private final TextView tvInfo;
    private final ImageView outgoingImg;
    private final RelativeLayout infoLayout;
    private final ImageView viewBtn;
    private final TextView timeTxt;
    private final MaterialButton button_show_all_history;

    public RecentViewHolder(View view){
      super(view);

      buttonDelete = view.findViewById(R.id.delete);
      swipeLayout = view.findViewById(R.id.swipe);
      tvName = view.findViewById(R.id.contactNameTextView);
      tvInfo = view.findViewById(R.id.tvInfo);
      outgoingImg = view.findViewById(R.id.outgoingImg);
      infoLayout = view.findViewById(R.id.infoLayout);
      viewBtn = view.findViewById(R.id.viewBtn);
      timeTxt = view.findViewById(R.id.timeTxt);
      button_show_all_history = view.findViewById(R.id.button_show_all_history);

    }

    public static SwipeLayout getSwipeLayout(RecentViewHolder holder) {
      return holder.swipeLayout;
    }

    public static MaterialButton getButtonShowAllHistory(RecentViewHolder holder) {
      return holder.button_show_all_history;
    }

    public static ImageView getOutgoingImg(RecentViewHolder holder) {
      return holder.outgoingImg;
    }

    public static TextView getTvName(RecentViewHolder holder) {
      return holder.tvName;
    }

    public static TextView getTvInfo(RecentViewHolder holder) {
      return holder.tvInfo;
    }

    public static TextView getTimeTxt(RecentViewHolder holder) {
      return holder.timeTxt;
    }

    public static RelativeLayout getInfoLayout(RecentViewHolder holder) {
      return holder.infoLayout;
    }

    public static LinearLayout getButtonDelete(RecentViewHolder holder) {
      return holder.buttonDelete;
    }

    public static ImageView getViewBtn(RecentViewHolder holder) {
      return holder.viewBtn;
    }

  }

  /**
   * Classifies a timestamp against today: 1 for the same calendar day, 2 for the day before, 3 for
   * any other day, and 0 if parsing fails.
   */
  @SuppressLint("SimpleDateFormat")
  private int getDayLabel(long callLogTime)
  {
    int ret = 0;
    Date now = new Date();
    Date callTime = new Date(callLogTime);

    SimpleDateFormat yearDataFormat = new SimpleDateFormat("yyyyMMdd");
    String nowYearStr =  yearDataFormat.format(now);

    String callTimeYearStr = yearDataFormat.format(callTime);

    // An identical "yyyyMMdd" string means the same calendar day.
    if (nowYearStr.equals(callTimeYearStr))
    {
      ret = 1;
    }else
    {
      SimpleDateFormat dayDataFormat = new SimpleDateFormat("dd MM yyyy");

      Date yesterday = null;

      try {
        // Formatting then parsing with "dd MM yyyy" truncates both times to local midnight, so
        // their difference is in whole days: 23:00 yesterday against 01:00 today gives 86,400,000
        // ms, delta 1 and label 2.
        yesterday = dayDataFormat.parse(dayDataFormat.format(callTime));
        Date recentTime = dayDataFormat.parse(dayDataFormat.format(now));

        long delta = (recentTime.getTime() - yesterday.getTime()) / (1000 * 60 * 60 * 24);
        if (delta == 1)
        {
          ret = 2;
        }else if (delta != 0)
        {
          ret = 3;
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return ret;
  }

  /**
   * Deletes the call log rows whose _ID matches, through the content resolver; writing the call
   * log needs the WRITE_CALL_LOG permission.
   */
  public void DeleteCallById( String callLogId) {

    // The id is bound as a selection argument rather than joined into the where clause.
    activity.getContentResolver().delete(
        CallLog.Calls.CONTENT_URI,
        android.provider.CallLog.Calls._ID + " = ? ",
        new String[]{
            String.valueOf(callLogId)
        });


  }

}
