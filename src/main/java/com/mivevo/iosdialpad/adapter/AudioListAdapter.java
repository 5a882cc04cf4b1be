/*
 * Shows a list of audio items as rows with a title and a duration, and reports a row tap through
 * the ClickListener given at construction. The adapter keeps the list it was handed, not a copy,
 * so addNewSong grows the caller's list as well. onCreateViewHolder inflates a row and the
 * ViewHolder looks up its two text views once, and onBindViewHolder fills those views from the
 * item at the bound position.
 */
package com.mivevo.iosdialpad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivevo.iosdialpad.model.AudioModel;
import com.mitra.icall.dialer.callscreen.R;

import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ViewHolder> {
    private final Context context;

    private final List<AudioModel> audioModels;
    private final ClickListener mCallback;

    public interface ClickListener {
        void onClick(AudioModel audioModel);
    }

    public AudioListAdapter(Context context, List<AudioModel> audioModels, ClickListener callback) {
        this.context = context;
        this.audioModels = audioModels;
        this.mCallback = callback;
    }


    /**
     * Only the new last index is notified, so rows already shown are not rebound; for a list of 3
     * items the insert is reported at position 3.
     */
    public void addNewSong(AudioModel audioModel) {
        audioModels.add(audioModel);
        notifyItemInserted(audioModels.size() - 1);
    }

    @Override
    public int getItemCount() {
        return audioModels.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // The row view carries its own holder as a tag, so code that has only the view can get
        // back to the holder.
        holder.itemView.setTag(holder);
        AudioModel audioModel = audioModels.get(position);
        ViewHolder.getTitleView(holder).setText(audioModel.audioTitle);
        ViewHolder.getDurationView(holder).setText(audioModel.duration);



       // The lambda captures the model bound here, and rebinding a recycled row replaces the
       // listener, so a tap always reports the item the row is showing now.
       holder.itemView.setOnClickListener(v -> {
            mCallback.onClick(audioModel);
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.audio_list_rv, parent, false);
        return new ViewHolder(v);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final TextView tv_duration;


        public ViewHolder(View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_duration = itemView.findViewById(R.id.tv_duration);

        }

        public static TextView getTitleView(ViewHolder holder) {
            return holder.tv_title;
        }

        public static TextView getDurationView(ViewHolder holder) {
            return holder.tv_duration;
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }


}
