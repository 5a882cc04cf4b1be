/*
 * Lets the user pick an audio track from the device's media store and saves a private copy of it
 * as the ringtone stored under "PREF_FC_RINGTONE". The list adapter is set up first, and the
 * background scan starts only through the permission helper callback. Tracks are read on a worker
 * thread and added to the adapter one at a time on the UI thread. Picking a track copies it into
 * app storage on another worker thread, saves the copied path, calls
 * NotificationHandlerService.removeFakeNotification and finishes with RESULT_OK. An app bar
 * listener shows the toolbar title and divider only when the bar is fully collapsed.
 */
package com.mivevo.iosdialpad.activites;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivevo.CallerId.main.NotificationHandlerService;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.adapter.AudioListAdapter;
import com.mivevo.iosdialpad.model.AudioModel;
import com.mivevo.iosdialpad.utils.PermissionUtil;
import com.mivevo.iosdialpad.utils.SongUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MusicPickerActivity extends AppCompatActivity {
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private MaterialTextView toolbarTitle;
    private View viewBottomLine;
    private RelativeLayout back_layout;
    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private AudioListAdapter audioListAdapter;
    private Preference preference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_picker);

        findByID();
        setOnClick();
        setMusicAdapter();

        // The offset is negative while collapsing, so its absolute value equals the total scroll
        // range only when fully collapsed; every branch sets the same white background.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, offset) -> {
            if(Math.abs(offset) - appBarLayout.getTotalScrollRange() == 0) {
                //  Collapsed
                toolbarTitle.setVisibility(View.VISIBLE);
                viewBottomLine.setVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
            } else if (offset == 0) {
                // Expanded
                toolbarTitle.setVisibility(View.GONE);
                viewBottomLine.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
            } else {
                // Somewhere in between
                toolbarTitle.setVisibility(View.GONE);
                viewBottomLine.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
            }

        });

    }

    private void findByID() {
        back_layout = findViewById(R.id.back_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        appBarLayout = findViewById(R.id.appbarLayout);
        viewBottomLine = findViewById(R.id.viewBottomLine);
        recyclerView = findViewById(R.id.recyclerView);
        tvEmpty = findViewById(R.id.tvEmpty);
        preference = new Preference(this);
    }

    /**
     * Runs the query off the UI thread, with results ordered by title, ignoring case. Any
     * exception while reading a track, such as a null duration making parseLong throw, is caught
     * and only that track is skipped.
     */
    private void getAudioFiles() {
        new Thread(() -> {
            Cursor cursor;

            cursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC"
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    String path = cursor.getString(dataColumn);
                    String title = cursor.getString(titleColumn);
                    int id = cursor.getInt(idColumn);
                    // The playable content URI is built from the row id, e.g. id 42 becomes the
                    // external audio URI with "/42" appended.
                    Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(this, uri);
                        long durationMillis = Long.parseLong(retriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_DURATION
                        ));
                        retriever.release();

                        int seconds = SongUtil.getSeconds(durationMillis);
                        // Only tracks longer than 5 seconds, as measured by SongUtil.getSeconds,
                        // are listed.
                        if(seconds > 5) {
                            String duration = SongUtil.convertMillieToHMmSsNew(durationMillis);

                            runOnUiThread(() -> {
                                AudioModel audioModel = new AudioModel();
                                audioModel.audioTitle = title;
                                audioModel.duration = duration;
                                // The extension is taken from the file path's last dot, e.g.
                                // "/music/song.m4a" gives ".m4a"; a null path or one without a dot
                                // defaults to ".mp3".
                                audioModel.extension = path != null && path.contains(".") ? path.substring(path.lastIndexOf(".")) : ".mp3";
                                audioModel.uri = uri;
                                // Results arriving after the activity is destroyed are dropped
                                // rather than added to a stale adapter.
                                if (!isDestroyed()) {
                                    if (audioListAdapter != null) {
                                        audioListAdapter.addNewSong(audioModel);
                                    }
                                }

                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

            // Posted after all per-track additions from this thread, so the count reflects the
            // finished scan; only an empty list switches to the empty message.
            runOnUiThread(() -> {
                if (!isDestroyed()) {
                    if (audioListAdapter != null) {
                        if(audioListAdapter.getItemCount() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }).start();
    }



    private void setMusicAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        audioListAdapter = new AudioListAdapter(this, new ArrayList<>(), audioModel -> {
            new Thread(() -> {
                // Every pick writes to the same "fake_ring_tone" name plus the track's extension,
                // replacing an earlier copy with that extension.
                File outFile = new File(getFilesDir(), "fake_ring_tone" + audioModel.extension);
                boolean resultStatus = copyFileToInternal(audioModel.uri, outFile);
                runOnUiThread(() -> {
                    if(resultStatus) {
                        NotificationHandlerService.removeFakeNotification(this, preference);
                        preference.setString("PREF_FC_RINGTONE", outFile.getAbsolutePath());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                });
            }).start();
        });
        recyclerView.setAdapter(audioListAdapter);
        // getAudioFiles is passed as the callback, so the scan begins only when PermissionUtil
        // invokes it.
        PermissionUtil.checkReadWritePermission(this, this::getAudioFiles);
    }

    private void setOnClick() {
        back_layout.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Deletes any existing target, then streams the source in 1 KB chunks until read returns 0 or
     * -1. Returns false when the resolver gives no stream or an IOException occurs, which the
     * caller turns into an error toast.
     */
    public boolean copyFileToInternal(Uri sourceUri, File destFile) {
        if (destFile.exists()) {
            destFile.delete();
        }

        try (InputStream in = getContentResolver().openInputStream(sourceUri)) {

            if (in == null) return false;

            try (OutputStream out = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
