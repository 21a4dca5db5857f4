package com.valsaro.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The surface the Sohu native player draws on.
 */
public class ValsaRoView extends SystemVideoView {

    public ValsaRoView(Context context) {
        super(context);
    }

    public ValsaRoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
