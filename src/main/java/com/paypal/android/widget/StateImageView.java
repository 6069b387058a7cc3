package com.paypal.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A view that shows one icon for each of its states.
 */
public class StateImageView extends LinearLayout {
    private final ImageView image;
    private final SparseArray<Drawable> icons = new SparseArray<Drawable>();
    private int state;

    public StateImageView(final Context context) {
        super(context);
        image = new ImageView(context);
        addView(image);
    }

    public final void setIcon(final int state, final Drawable icon) {
        icons.put(state, icon);
        if (state == this.state)
            image.setImageDrawable(icon);
    }

    public final void setState(final int state) {
        this.state = state;
        image.setImageDrawable(icons.get(state));
    }

    public final int getState() {
        return state;
    }
}
