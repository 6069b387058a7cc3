/*
 * A vertical, focusable layout holding an integer state in the range 0 to stateCount-1, which is
 * two states here. Optional layout params per state are applied whenever the state changes, and a
 * listener is notified after each change. Focus changes are routed to the overridable
 * onFocusStateChanged hook.
 */
package com.paypal.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class StatefulLinearLayout extends LinearLayout implements View.OnFocusChangeListener {

    protected int state;

    private int stateCount;
    private OnStateChangeListener stateListener;
    private LinearLayout.LayoutParams[] stateParams;

    public StatefulLinearLayout(final Context context) {
        super(context);

        setOnFocusChangeListener(this);
        setFocusable(true);

        this.state = 0;
        this.stateCount = 2;

        setOrientation(VERTICAL);
    }

    /**
     * Setting the current state again does nothing and fires no listener. A valid new state is
     * stored first, then its params are applied if any were registered, then the listener runs;
     * setState(2) throws with range 0-1.
     */
    public void setState(final int state) {
        if (state != this.state) {
            if(state >= 0 && state < stateCount) {
                this.state = state;
                if (stateParams != null && stateParams[this.state] != null)
                    setLayoutParams(stateParams[this.state]);

                if (stateListener != null)
                    stateListener.onStateChanged(this, state);
            } else {
                throw new IllegalArgumentException("State " + state + " is outside the acceptable range 0-" + (stateCount - 1));
            }
        }
    }

    public final void setStateLayoutParams(final LinearLayout.LayoutParams params, final int state) {
        // The array is created lazily at the fixed size stateCount, so a state outside 0-1 raises
        // an array index exception here rather than setState's IllegalArgumentException.
        if (stateParams == null) {
            stateParams = new LinearLayout.LayoutParams[stateCount];
        }

        stateParams[state] = params;

        // Params for the current state take effect at once, while those for the other state wait
        // for the next change.
        if (state == this.state)
            setLayoutParams(params);
    }

    public final void setStateListener(final OnStateChangeListener listener) {
        stateListener = listener;
    }

    public void onFocusStateChanged(final boolean hasFocus) {
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        onFocusStateChanged(hasFocus);
    }

    public interface OnStateChangeListener {

        public abstract void onStateChanged(StatefulLinearLayout l, int state);
    }
}
