/*
 * Reports single-step changes of the music-stream volume through ButtonInterface, triggered by
 * content-change notifications. lastVolume starts at the volume read at construction. Each
 * onChange, run on the given handler, compares the current volume with it and stores any change.
 * Example: 7 to 6 or 7 to 8 fires onPressed, 7 to 5 only updates lastVolume, and an unchanged
 * volume does nothing.
 */
package com.mivevo.CallerId.service;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class VolumeButtonObserver extends ContentObserver
{
    public Context context;
    public int lastVolume;
    private final ButtonInterface buttonInterface;
    
    public interface ButtonInterface
    {
        public abstract void onPressed();
    }
    
    @Override
    public boolean deliverSelfNotifications()
    {
        return super.deliverSelfNotifications();
    }
    
    public VolumeButtonObserver(Context context, Handler handler, ButtonInterface buttonInterface)
    {
        super(handler);
        this.context = context;
        this.buttonInterface = buttonInterface;
        lastVolume =
                (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)))
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        int currentVolume =
                (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)))
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
        // Positive delta means the volume fell; negative means it rose.
        int delta = lastVolume - currentVolume;
        if (delta > 0)
        {
            lastVolume = currentVolume;
        } else
        {
            if (delta < 0)
            {
                lastVolume = currentVolume;
            }
        }
        // Only a change of exactly one step fires; larger jumps are recorded but not reported.
        if ((delta == 1) || (delta == -1))
        {
            buttonInterface.onPressed();
        }
    }
}
