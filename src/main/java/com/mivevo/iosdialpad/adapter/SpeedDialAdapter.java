/*
 * Binds a fixed list of SpeedDialModel slots, where a null entry means an empty slot, and edits
 * them in place. A row tap opens FavActivity through the shared BetterActivityResult launcher and,
 * when a contact id comes back, looks up its name and number. Both that and Clear go through save,
 * which writes TinyDB, replaces the list entry and redraws only that row.
 */
package com.mivevo.iosdialpad.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivevo.iosdialpad.activites.FavActivity;
import com.mivevo.iosdialpad.activites.SpeedDialActivity;
import com.mivevo.iosdialpad.activityResult.BetterActivityResult;
import com.mivevo.iosdialpad.model.SpeedDialModel;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mivevo.iosdialpad.utils.TinyDB;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

/**
 * The nine speed-dial slots (index 0 is key 1). Tapping a slot picks a contact for it, Clear
 * empties it; both are stored in TinyDB under SpeedDialActivity.SPEED_DIAL_PREF + key.
 */
public class SpeedDialAdapter extends RecyclerView.Adapter<SpeedDialAdapter.SpeedDialHolder> {

    private final Activity activity;
    private final TinyDB tinyDB;
    /**
     * Must hold one entry per slot, nulls included, because save uses set(position) rather than
     * add.
     */
    private final ArrayList<SpeedDialModel> slots;
    private final BetterActivityResult<Intent, ActivityResult> activityLauncher;

    public SpeedDialAdapter(Activity activity, TinyDB tinyDB, ArrayList<SpeedDialModel> slots,
                            BetterActivityResult<Intent, ActivityResult> activityLauncher) {
        this.activity = activity;
        this.tinyDB = tinyDB;
        this.slots = slots;
        this.activityLauncher = activityLauncher;
    }

    @NonNull
    @Override
    public SpeedDialHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SpeedDialHolder(LayoutInflater.from(activity).inflate(R.layout.item_speed_dial, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SpeedDialHolder holder, int position) {
        SpeedDialModel model = slots.get(position);
        // Slot labels are 1-based: position 0 shows 1.
        holder.txtSlot.setText(String.valueOf(position + 1));
        // An empty slot shows the not-set text and hides both the number and the Clear button.
        holder.txtName.setText(model == null ? activity.getString(R.string.speed_dial_not_set) : model.name);
        holder.txtNumber.setText(model == null ? "" : model.number);
        holder.txtNumber.setVisibility(model == null ? View.GONE : View.VISIBLE);
        holder.txtClear.setVisibility(model == null ? View.GONE : View.VISIBLE);
        // Positions are read at click time and may be NO_POSITION while the row is being removed
        // or laid out; both handlers ignore that case.
        holder.itemView.setOnClickListener(v -> pickContact(holder.getAbsoluteAdapterPosition()));
        holder.txtClear.setOnClickListener(v -> save(holder.getAbsoluteAdapterPosition(), null));
    }

    private void pickContact(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        Intent intent = new Intent(activity, FavActivity.class);
        intent.putExtra("from", FavActivity.fromSpeedDial);
        // The position captured here is the one updated when the result arrives. Results other
        // than RESULT_OK with data are ignored, and the slot keeps its value.
        activityLauncher.launch(intent, result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                String contact_id = result.getData().getStringExtra("contact_id");
                save(position, new SpeedDialModel(PhoneBookUtils.getDisplayNameByID(activity, contact_id),
                        PhoneBookUtils.getNumberByID(activity, contact_id)));
            }
        });
    }

    private void save(int position, SpeedDialModel model) {
        if (position == RecyclerView.NO_POSITION) return;
        // The key suffix is the 1-based digit, e.g. position 4 writes SPEED_DIAL_PREF + 5.
        // Clearing stores null under that key.
        tinyDB.putObject(SpeedDialActivity.SPEED_DIAL_PREF + (position + 1), model);
        slots.set(position, model);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    static class SpeedDialHolder extends RecyclerView.ViewHolder {
        final TextView txtSlot, txtName, txtNumber, txtClear;

        SpeedDialHolder(View view) {
            super(view);
            txtSlot = view.findViewById(R.id.txtSlot);
            txtName = view.findViewById(R.id.txtName);
            txtNumber = view.findViewById(R.id.txtNumber);
            txtClear = view.findViewById(R.id.txtClear);
        }
    }
}
