/*
 * Progress bar fixed to indeterminate mode in its constructor, so it spins without needing a
 * progress value.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning progress shown on a row while its download runs.
 */
public class Indicator extends ProgressBar {

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
