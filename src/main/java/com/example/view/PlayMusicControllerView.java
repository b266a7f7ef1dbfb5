/*
 * Draws a grey track, a blue selection and a red play marker, and turns horizontal drags into a
 * shifted selection. Touch down pauses playback. Each move reports the new start and end times in
 * ms, and release asks to play again. setPlayProgress moves the marker during playback while no
 * drag is running. duration must be above 0 before touches or markers take effect. selectionWidth
 * is never set here, so the owner must set it.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range selector of the local-music screen. The track runs from the view's centre over
 * trackWidth pixels, so x maps to (x - viewWidth / 2) / trackWidth * duration ms. The selection
 * [startX, endX] keeps its width while dragged; progressX marks the play position.
 */
public class PlayMusicControllerView extends View {
    /**
     * Track length in ms. A value of 0 or less disables touches and the drawing of the selection
     * and marker.
     */
    public long duration;
    /**
     * True between touch down and release. Playback updates to the marker are ignored while it is
     * set.
     */
    public boolean isDragging;
    public float startX;
    public float endX;
    public float progressX;
    public float selectionWidth;
    public float viewWidth;
    public float trackWidth;
    public MusicControllerListener listener;
    /**
     * x of the previous touch event, so each move shifts the selection by the difference rather
     * than jumping to the finger.
     */
    private float lastX;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface MusicControllerListener {
        void onDurationChanged(long duration);

        void onPlayRequested();

        void onPauseRequested();

        void onPlayTimeChanged(long playTime);
    }

    public PlayMusicControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken from the screen, so they hold before the first layout (the player panel starts
        // gone). The track ends 16dp short of the screen's right edge.
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, a screen 1080 px wide at density 3 gives 540 - 48 = 492 px. The track then
        // spans x 540 to 1032 and ends 48 px short of 1080.
        trackWidth = viewWidth / 2.0F - 16.0F * getResources().getDisplayMetrics().density;
    }

    public final void setOnMusicPlayControllerListener(MusicControllerListener listener) {
        this.listener = listener;
    }

    public final void refresh() {
        invalidate();
    }

    /**
     * Called from the progress thread.
     */
    public final void setPlayProgress(long playTime) {
        if (duration > 0 && !isDragging) {
            // For example, playTime 15000 of duration 60000 on that 492 px track gives 540 + 0.25
            // * 492 = 663. postInvalidate is used because this runs off the UI thread.
            progressX = viewWidth / 2.0F + (float) playTime / duration * trackWidth;
            postInvalidate();
        }
    }

    /**
     * The track time at x, in ms, rounded.
     */
    public final long toMillis(float x) {
        // Inverse of the mapping in setPlayProgress: x 663 on the same track gives round(123 / 492
        // * 60000) = 15000.
        return Math.round((x - viewWidth / 2.0F) / trackWidth * duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nothing to select until a song is loaded.
        if (duration <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                lastX = event.getX();
                if (listener != null) {
                    // Playback pauses as soon as the finger lands, before any movement.
                    listener.onPauseRequested();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Relative move: the selection shifts by the finger's travel since the last event.
                float x = startX + event.getX() - lastX;
                lastX = event.getX();
                // The selection stays on the track.
                float min = viewWidth / 2.0F;
                float max = min + trackWidth - selectionWidth;
                // max keeps endX on the track. For example, with the 492 px track starting at 540
                // and a 100 px selection, startX stays between 540 and 932.
                startX = Math.max(min, Math.min(max, x));
                endX = startX + selectionWidth;
                // The marker moves with the selection, so it shows the start time reported below.
                progressX = startX;
                if (listener != null) {
                    listener.onPlayTimeChanged(toMillis(startX));
                    // onDurationChanged receives the end time in ms, not the selection's length.
                    listener.onDurationChanged(toMillis(endX));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before asking to play, so progress updates move the marker again.
                isDragging = false;
                if (listener != null) {
                    listener.onPlayRequested();
                }
                return true;
        }
        // Other actions are not consumed.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreY = getHeight() / 2.0F;
        float left = viewWidth / 2.0F;
        // Track grey, selection blue, play position red.
        paint.setColor(Color.GRAY);
        // An 8 px tall band centred vertically.
        canvas.drawRect(left, centreY - 4, left + trackWidth, centreY + 4, paint);
        if (duration > 0) {
            paint.setColor(Color.rgb(33, 150, 243));
            // The selection and the marker both span the full height of the view.
            canvas.drawRect(startX, 0, endX, getHeight(), paint);
            paint.setColor(Color.RED);
            canvas.drawRect(progressX - 2, 0, progressX + 2, getHeight(), paint);
        }
    }
}
