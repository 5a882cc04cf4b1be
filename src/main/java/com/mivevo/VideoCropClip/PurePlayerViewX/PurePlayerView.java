/*
 * Wraps an ExoPlayer PlayerView, a mask ImageView, a thumbnail and a progress bar so one view can
 * loop a video from a path, or show a still image in the mask when the path ends in ".jpg". The
 * player is built lazily by initializePlayer and torn down by releasePlayer, and the lifecycle
 * hooks map onto that pair (onStart/onResume build it, onPause/onStop/onDestroy release it).
 * Play-when-ready and mute are kept in fields, so they survive a release and are applied again to
 * each new player. EventBus events release the player while the phone rings or a test-call dialog
 * for the same path is shown, and rebuild it afterwards. Player callbacks switch the thumbnail,
 * mask and player visibility by playback state and path extension.
 */
package com.mivevo.VideoCropClip.PurePlayerViewX;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.mivevo.VideoCropClip.Config.AppStyleableIds;
import com.mivevo.iosdialpad.utils.BlurTransformation;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.mitra.icall.dialer.callscreen.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurePlayerView extends FrameLayout implements Player.Listener {

    private static final String TAG = "PurePlayerView";
    private static final ImageView.ScaleType[] sScaleTypeArray = {ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE};
    public ProgressBar progressBar;
    public ImageView thumbnailView;
    private final Timeline.Window window;
    private final Timeline.Period period;
    public interface OnVideoProgressListener {
        void onVideoProgress(long duration, long currentPos, long bufferedPosition);
    }
    private ImageView maskView;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    /**
     * Turns the stored path string into a Uri (uriParse) and then into a media source
     * (getMediaSourceByUri); every prepare call in this class goes through it.
     */
    private final MediaSourceProviderProxy mMediaSourceProviderProxy = new MediaSourceProviderProxy();
    private String videoPath;
    /**
     * Defaults to true, so a new player starts playing as soon as it is ready unless
     * setPlayWhenReady(false) was called first.
     */
    private boolean playWhenReady = true;
    /**
     * Applied as volume 0 or 1 when a player is built and whenever setSilent is called.
     */
    private boolean isSilent = false;
    private final Runnable updateProgressAction = () -> {
    };
    private DefaultTrackSelector trackSelector;
    private AudioTrackSelectorUpdateManager mAudioTrackSelectorUpdateManager;
    public PurePlayerView(@NonNull Context context) {
        this(context, null);
    }

    public PurePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final int mPreviewType = 0;
    /**
     * Set true by the public initializePlayer and false by the public releasePlayer. The ringing
     * branch releases with false, so this stays true and tells the idle branch to rebuild the
     * player.
     */
    private boolean isVideoPlaying = false;

    /**
     * False only between a "show" dialog event and the next "hide" event, so a hide without a
     * prior show does not rebuild the player.
     */
    private boolean eventFlag = true;
    private final boolean responseForTestCallDialogEvent = true;

    private final Context context;

    public PurePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        period = new Timeline.Period();
        window = new Timeline.Window();
        this.context = context;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TestCallDialogEvent event) {
        // Acts only on events whose path exactly equals the current videoPath; events with a null
        // or empty path, or for another video, are ignored.
        if (!responseForTestCallDialogEvent) return;
        if (event == null || TextUtils.isEmpty(event.getVideoPath()) || !TextUtils.equals(videoPath, event.getVideoPath())) {
            return;
        }

        if (event.isShow()) {
            eventFlag = false;
            setPlayWhenReady(false);
            // The public release also clears isVideoPlaying, so a call going idle while the dialog
            // is up does not bring the player back.
            releasePlayer();
        } else {
            if (!eventFlag) {
                eventFlag = true;
                setPlayWhenReady(true);
                initializePlayer();
            }
        }
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            // The styled array must be recycled after reading, which the code does before
            // inflating.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppStyleableIds.styleable.PurePlayerView);
            typedArray.getDrawable(AppStyleableIds.styleable.PurePlayerView_maskDrawable);
            typedArray.getInt(AppStyleableIds.styleable.PurePlayerView_maskScaleType, -1);
            typedArray.recycle();
        }

        // Inflates with attachToRoot true, so the findViewById lookups below search this view's
        // own children; every id must exist in that layout or the fields stay null.
        LayoutInflater.from(getContext()).inflate(R.layout.view_pure_player, this, true);
        maskView = findViewById(R.id.maskView);
        // Centre-crop is the default until setMaskViewScaleType changes it.
        maskView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playerView = findViewById(R.id.exoPlayerView);
        progressBar = findViewById(R.id.pbar);
        thumbnailView = findViewById(R.id.ivthumb);
        mAudioTrackSelectorUpdateManager = new AudioTrackSelectorUpdateManager();
    }

    public int getResizeMode() {
        return playerView.getResizeMode();
    }

    public void initializePlayer() {
        initializePlayer(true);
    }

    /**
     * isMainProcess is true for caller-driven starts and false for the restore after a phone call,
     * which leaves isVideoPlaying untouched.
     */
    private void initializePlayer(boolean isMainProcess) {
        try {
            if (isMainProcess) {
                isVideoPlaying = true;
            }

            // A player is built only when none exists; later calls reuse it and only hand it a new
            // source. REPEAT_MODE_ALL makes the video loop.
            if (player == null) {
                trackSelector = new DefaultTrackSelector(context);
                player = (new SimpleExoPlayer.Builder(context)).setTrackSelector(trackSelector).build();
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
                player.setPlayWhenReady(playWhenReady);
                player.setVolume(isSilent ? 0.0f : 1.0f);
                // Registering this view routes playback state, first-frame and error callbacks to
                // the overrides below.
                player.addListener(this);
                playerView.setPlayer(player);
            }
            // With an empty path the player is created and attached but nothing is prepared, so it
            // stays idle until setVideoPath supplies media.
            if (!TextUtils.isEmpty(videoPath)) {
                maskView.setVisibility(VISIBLE);
                Log.i("DevPurePlayer", " 1 : " + mMediaSourceProviderProxy.uriParse(videoPath));
                player.prepare(mMediaSourceProviderProxy.getMediaSourceByUri(mMediaSourceProviderProxy.uriParse(videoPath)));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "fsf " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isAttachedToWindow() {
        // Registration with EventBus happens whenever this method is queried; the isRegistered
        // guard keeps repeated calls from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.isAttachedToWindow();
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    public void onDestroy() {
        releasePlayer();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on detach so the bus stops delivering call and dialog events to a view that
        // is off screen.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneCallEvent phoneCallEvent) {
        // Ringing releases the player without clearing isVideoPlaying; off-hook is ignored; idle
        // rebuilds it. Trace: video playing, phone rings, player released; call ends (IDLE),
        // isVideoPlaying is still true and player is null, so initializePlayer(false) runs.
        if (phoneCallEvent == null || (mPreviewType == 3)) return;
        int callState = phoneCallEvent.getCallState();
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            if (callState != TelephonyManager.CALL_STATE_RINGING) {
                return;
            }
            releasePlayer(false);
            return;
        }
        if (isVideoPlaying && player == null) {
            initializePlayer(false);
        }
    }

    public void onPause() {
        releasePlayer();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Each time playback becomes ready, the audio track choice is updated through the manager,
        // using the current player and its track selector.
        if (playbackState == Player.STATE_READY) {
            mAudioTrackSelectorUpdateManager.updateAudioTrackSelector(player, trackSelector);
        }
        switch (playbackState) {
            // Thumbnail rule: for a ".jpg" path it is hidden while idle or ended and shown while
            // buffering; for any other path it is the reverse; with no path it is shown. READY
            // always hides it.
            case Player.STATE_IDLE:
                if (videoPath != null) {
                    if (videoPath.endsWith(".jpg")) {
                        thumbnailView.setVisibility(GONE);
                    } else {
                        thumbnailView.setVisibility(VISIBLE);
                    }
                } else {
                    thumbnailView.setVisibility(VISIBLE);
                }
                Log.i("PurePlayerViewSet", " : STATE_IDLE");
                break;
            case Player.STATE_BUFFERING:
                if (videoPath != null) {
                    if (videoPath.endsWith(".jpg")) {
                        thumbnailView.setVisibility(VISIBLE);
                    } else {
                        thumbnailView.setVisibility(GONE);
                    }
                } else {
                    thumbnailView.setVisibility(VISIBLE);
                }
                Log.i("PurePlayerViewSet", " : STATE_BUFFERING");
                break;
            case Player.STATE_READY:
                // The progress bar is hidden here and in the ".jpg" branch of setVideoPath; no
                // method in this class shows it again.
                progressBar.setVisibility(GONE);
                thumbnailView.setVisibility(GONE);
                Log.i("PurePlayerViewSet", " : STATE_READY");

                break;
            case Player.STATE_ENDED:
                if (videoPath != null) {
                    if (videoPath.endsWith(".jpg")) {
                        thumbnailView.setVisibility(GONE);
                    } else {
                        thumbnailView.setVisibility(VISIBLE);
                    }
                } else {
                    thumbnailView.setVisibility(VISIBLE);
                }
                Log.i("PurePlayerViewSet", " : STATE_ENDED");
                break;
            default:
                break;
        }
    }

    /**
     * Not an override, and the PlaybackException overload below only calls the default, so the
     * player never calls this method. The toString results are unused.
     */
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();
        try {
            if (error.getSourceException() != null) {
                error.getSourceException().toString();
            } else if (error.getRendererException() != null) {
                error.getRendererException().toString();
            } else if (error.getUnexpectedException() != null) {
                error.getUnexpectedException().toString();
            }
            Toast.makeText(context, "PLease Wait, Downloading Progressing Video!", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // On the first rendered frame the player view is shown and the mask hidden for a video
        // path; for a ".jpg" path the mask stays on top, and with no path the mask is made
        // visible.
        if (videoPath != null) {
            if (videoPath.endsWith(".jpg")) {
                playerView.setVisibility(GONE);
                maskView.setVisibility(View.VISIBLE);
            } else {
                playerView.setVisibility(View.VISIBLE);
                maskView.setVisibility(GONE);
            }
        } else {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    public void onResume() {
        initializePlayer();
    }

    public void onStart() {
        initializePlayer();
    }

    public void onStop() {
        releasePlayer();
    }

    public void releasePlayer() {
        releasePlayer(true);
    }

    /**
     * A full release followed by a fresh build, so a new player and track selector are created and
     * the current path is prepared again.
     */
    public void retryStart() {
        releasePlayer();
        initializePlayer();
    }

    public void setBlur(boolean isBlur, final Activity activity) {
        // Does nothing while no path is set. The blur branch decodes the file at videoPath off the
        // UI thread and posts the Glide load back through the activity; the other branch lets
        // Glide load the path directly. thumbnail(0.01f) first shows a copy at 1% size.
        if (!TextUtils.isEmpty(videoPath)) {
            try {
                if (isBlur) {
                    Thread thread = new Thread(() -> {
                        Bitmap blurred = BlurTransformation.fastblur(BitmapFactory.decodeFile(videoPath));
                        activity.runOnUiThread(() -> Glide.with(maskView.getContext()).load(blurred).thumbnail(0.01f).centerCrop().into(maskView));
                    });
                    thread.start();
                } else {
                    Glide.with(maskView.getContext()).load(videoPath).thumbnail(0.01f).centerCrop().into(maskView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMaskViewColor(@ColorInt int i) {
        maskView.setBackgroundColor(i);
    }

    public void setMaskViewScaleType(ImageView.ScaleType scaleType) {
        maskView.setScaleType(scaleType);
    }

    /**
     * The value is stored even with no player, so the next player built by initializePlayer picks
     * it up.
     */
    public void setPlayWhenReady(boolean isPlayWhenReady) {
        playWhenReady = isPlayWhenReady;
        if (player != null) {
            player.setPlayWhenReady(isPlayWhenReady);
        }
    }

    /**
     * Takes the text after the last "/" as an integer raw resource id; for example
     * "…/raw/2131820545" yields id 2131820545. A non-numeric tail throws NumberFormatException,
     * which is caught and only printed. videoPath is not changed, and nothing is prepared while no
     * player exists.
     */
    public void setRawVideoPath(String str, Context context) {
        try {
            String[] split = str.trim().split("/");
            Log.i("VideoPathUriVVV", " Final : " + Integer.parseInt(split[split.length - 1]));
            Uri uri = RawResourceDataSource.buildRawResourceUri(Integer.parseInt(split[split.length - 1]));
            ProgressiveMediaSource mediaSource = (new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context, "MyExoplayer"))).createMediaSource(MediaItem.fromUri(uri));
            if (player != null) {
                player.prepare(mediaSource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setResizeMode(int resizeMode) {
        playerView.setResizeMode(resizeMode);
    }

    public void setSilent(boolean isSilent) {
        this.isSilent = isSilent;
        if (player != null) {
            player.setVolume(isSilent ? 0.0f : 1.0f);
        }
    }

    /**
     * An empty path is ignored and the previous one is kept. For a ".jpg" path the player is
     * stopped, the mask shows the image, and the view's context must be an Activity or the cast
     * throws.
     */
    public void setVideoPath(String path, boolean blur) {
        if (!TextUtils.isEmpty(path)) {
            videoPath = path;
            if (videoPath.endsWith(".jpg")) {
                if (player != null) {
                    player.stop();
                }
                playerView.setVisibility(GONE);
                maskView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(GONE);
                setBlur(blur, (Activity) maskView.getContext());
                return;
            }

            playerView.setVisibility(View.VISIBLE);
            maskView.setVisibility(GONE);

            // Without a player the path is only stored; the next initializePlayer call prepares
            // it.
            if (player != null) {
                player.prepare(mMediaSourceProviderProxy.getMediaSourceByUri(mMediaSourceProviderProxy.uriParse(path)));
            }
        }
    }

    /**
     * Wraps the source in a ClippingMediaSource whose bounds are in microseconds, so startAt
     * 1_000_000 and endAt 5_000_000 play seconds 1 to 5. With no player only the path is stored,
     * and a later initializePlayer prepares the whole unclipped video.
     */
    public void setVideoPath(String path, long startAt, long endAt) {
        if (!TextUtils.isEmpty(path)) {
            videoPath = path;
            if (player != null) {
                maskView.setVisibility(View.VISIBLE);
                player.prepare(new ClippingMediaSource(mMediaSourceProviderProxy.getMediaSourceByUri(mMediaSourceProviderProxy.uriParse(videoPath)), startAt, endAt));
            }
        }
    }

    /**
     * This and the listener overrides that follow only pass the event to the interface's default
     * method, or do nothing; they add no behaviour of their own.
     */
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int i) {
        Player.Listener.super.onAudioSessionIdChanged(i);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onCues(List<Cue> list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int i, boolean z) {
        Player.Listener.super.onDeviceVolumeChanged(i, z);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean z) {
        Player.Listener.super.onIsLoadingChanged(z);
    }

    @Override
    public void onIsPlayingChanged(boolean z) {
        Player.Listener.super.onIsPlayingChanged(z);
    }

    @Override
    public void onLoadingChanged(boolean z) {
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long j) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(j);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int i) {
        Player.Listener.super.onMediaItemTransition(mediaItem, i);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean z, int i) {
        Player.Listener.super.onPlayWhenReadyChanged(z, i);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int i) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
    }

    @Override
    public void onPlayerError(PlaybackException playbackException) {
        Player.Listener.super.onPlayerError(playbackException);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override
    public void onPlayerStateChanged(boolean z, int i) {
        Player.Listener.super.onPlayerStateChanged(z, i);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int i) {
        Player.Listener.super.onPositionDiscontinuity(i);
    }

    @Override
    public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public void onRepeatModeChanged(int i) {
    }

    @Override
    public void onSeekBackIncrementChanged(long j) {
        Player.Listener.super.onSeekBackIncrementChanged(j);
    }

    @Override
    public void onSeekForwardIncrementChanged(long j) {
        Player.Listener.super.onSeekForwardIncrementChanged(j);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean z) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean z) {
        Player.Listener.super.onSkipSilenceEnabledChanged(z);
    }

    @Override
    public void onSurfaceSizeChanged(int i, int i2) {
        Player.Listener.super.onSurfaceSizeChanged(i, i2);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int i) {
        Player.Listener.super.onTimelineChanged(timeline, i);
    }

    public void onTimelineChanged(@NonNull Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
    }

    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float f) {
        Player.Listener.super.onVolumeChanged(f);
    }

    /**
     * ifNeed false keeps isVideoPlaying set so a call-driven restore can rebuild the player. The
     * player and its track selector are dropped together because a new selector is created with
     * each player in initializePlayer.
     */
    private void releasePlayer(boolean ifNeed) {
        if (ifNeed) {
            isVideoPlaying = false;
        }

        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

}
