/*
 * Turns press-and-hold on a view into repeated callbacks. On ACTION_DOWN it calls
 * onTouchMove(true) at once. A self-reposting Runnable then calls onTouchMove(false) after
 * initialInterval and every normalInterval after that, until ACTION_UP or ACTION_CANCEL removes
 * it.
 */
package com.mivevo.iosdialpad.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatListener implements View.OnTouchListener {

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this listener.
     */
    public Handler handler = new Handler();

    private final int initialInterval;
    public final int normalInterval;
    public final OnRepeatTouchListener onRepeatTouchListener;
    public View downView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before the callback keeps the chain going until removeCallbacks stops it.
            handler.postDelayed(this, normalInterval);
            onRepeatTouchListener.onTouchMove(false);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, OnRepeatTouchListener onRepeatTouchListener) {
        if (onRepeatTouchListener == null) {
            throw new IllegalArgumentException("null runnable");
        }
        if (initialInterval < 0 || normalInterval < 0) {
            throw new IllegalArgumentException("negative interval");
        }

        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.onRepeatTouchListener = onRepeatTouchListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onRepeatTouchListener.onTouchMove(true);
                // Removing first stops a second chain starting on a new down. Example: with 400
                // and 100, calls come at 0 ms (true), then 400, 500, 600 ms (false).
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                downView = view;
                downView.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                onRepeatTouchListener.onTouchUp();
                // fall through: a release also stops the repeat like a cancel
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                downView.setPressed(false);
                downView = null;
                return true;
        }

        // ACTION_MOVE and other actions return false and leave the repeat running.
        return false;
    }

    public interface OnRepeatTouchListener {

        void onTouchMove(boolean running);

        void onTouchUp();
    }
}
