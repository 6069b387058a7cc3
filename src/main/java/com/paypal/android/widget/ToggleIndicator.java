/*
 * An image view that flips between states 0 and 1 on its own click and then notifies one optional
 * listener, which CollapsibleView uses to mirror the flip.
 */
package com.paypal.android.widget;

import android.content.Context;
import android.view.View;

public final class ToggleIndicator extends StateImageView implements View.OnClickListener {

    private OnToggleListener listener;

    public ToggleIndicator(final Context context) {
        super(context);

        setOnClickListener(this);
    }

    public final void setListener(final OnToggleListener listener) {
        this.listener = listener;
    }

    // Drawable state changes are deliberately ignored.
    @Override
    protected final void drawableStateChanged() {
    }

    @Override
    public final void onClick(View view) {
        // Clicks forwarded with another view are ignored, and the state flips before the listener
        // runs, so the listener sees the new state.
        if (view == this) {
            setState(getState() == 0 ? 1 : 0);

            if (listener != null)
                listener.onToggle();
        }
    }

    public interface OnToggleListener {

        public void onToggle();
    }
}
