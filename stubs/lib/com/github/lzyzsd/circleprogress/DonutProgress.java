package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for circleprogress's DonutProgress, which no registry serves: drawn like CircleProgress,
 * an arc of the progress (0 to 100) on a ring with its percentage in the middle.
 */
public class DonutProgress extends CircleProgress {

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
