package com.mivevo.CallerId.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports screen on, screen off and media button broadcasts to its callback; registered at run
 * time only.
 */
public class ScreenReceiver
        extends BroadcastReceiver
{
    private final VolumeButtonObserver.ButtonInterface buttonInterface;
    
    public ScreenReceiver(VolumeButtonObserver.ButtonInterface buttonInterface)
    {
        this.buttonInterface = buttonInterface;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null intent or a null action matches none of the actions and is ignored.
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action) ||
                Intent.ACTION_MEDIA_BUTTON.equals(action))
        {
            // All three broadcasts trigger the same callback, which cannot tell which one arrived.
            buttonInterface.onPressed();
        }
    }
}
