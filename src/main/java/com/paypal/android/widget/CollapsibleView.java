/*
 * A vertical layout with a header row and a body that is shown only in state 1 and hidden in state
 * 0. A click on the view is forwarded to the ToggleIndicator in the header. The indicator flips
 * its own state and calls back onToggle, which flips this view's state. setState then sets the
 * body's visibility and resyncs the indicator. The indicator stays hidden and the view unclickable
 * until setActive(true) is called.
 */
package com.paypal.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.paypal.android.MEP.PayPal;

public class CollapsibleView extends StatefulLinearLayout implements View.OnClickListener, ToggleIndicator.OnToggleListener {


    protected ToggleIndicator toggle;
    protected LinearLayout header;
    protected LinearLayout body;

    public CollapsibleView(final Context context) {
        super(context);

        setOnClickListener(this);
        setOnFocusChangeListener(this);

        header = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width and
        // wraps its height, and right gravity pushes the indicator to the right edge.
        header.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.RIGHT);
        header.setPadding(5, 5, 5, 5);

        body = new LinearLayout(context);

        final LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(-1, -2);
        bodyParams.gravity = Gravity.CENTER_HORIZONTAL;

        body.setLayoutParams(bodyParams);
        body.setPadding(5, 0, 5, 5);

        addView(header);
        addView(body);

        // Starts collapsed, matching the inherited initial state 0.
        body.setVisibility(GONE);

        toggle = new ToggleIndicator(context);
        toggle.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        toggle.setListener(this);
        toggle.setGravity(Gravity.CENTER_VERTICAL);
        toggle.setVisibility(GONE);
        // The indicator takes no clicks or focus itself and is driven only through this view's
        // onClick.
        toggle.setClickable(false);
        toggle.setFocusable(false);
        header.addView(toggle);
    }

    @Override
    public final void onToggle() {
        // 0 becomes 1 and 1 becomes 0.
        setState(state == 1 ? 0 : 1);
    }

    @Override
    public void setState(int state) {
        // The superclass ignores a repeat of the current state and throws for anything outside
        // 0-1, but the visibility below is still set on every accepted call.
        super.setState(state);

        if (state == 1) {
            body.setVisibility(VISIBLE);
            toggle.setState(1);
        } else {
            body.setVisibility(GONE);
            toggle.setState(0);
        }
    }

    public final void setExpandedIcon(final Drawable drawable) {
        if (toggle != null) {
            // Size is the drawable's minimum size times density squared, so with density 1.5 a
            // 20-pixel icon becomes 20 × 2.25 = 45 pixels; whichever icon is set last decides the
            // indicator's size.
            final float density = (float) Math.pow(PayPal.getInstance().getDensity(), 2.0f);
            final int width = (int) ((float) drawable.getMinimumWidth() * density);
            final int height = (int) ((float) drawable.getMinimumHeight() * density);
            toggle.setIcon(1, drawable);
            toggle.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
    }

    public final void setActive(final boolean active) {
        if (active) {
            this.setClickable(true);
            this.setFocusable(true);
            this.toggle.setVisibility(VISIBLE);
        } else {
            this.setClickable(false);
            this.setFocusable(false);
            this.toggle.setVisibility(GONE);
            // Deactivating also hides the body without changing the stored state.
            this.body.setVisibility(GONE);
        }
    }

    public final void setCollapsedIcon(final Drawable drawable) {
        if (toggle != null) {
            final float density = (float) Math.pow(PayPal.getInstance().getDensity(), 2.0f);
            final int width = (int) ((float) drawable.getMinimumWidth() * density);
            final int height = (int) ((float) drawable.getMinimumHeight() * density);
            toggle.setIcon(0, drawable);
            toggle.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
    }

    @Override
    public void onClick(View view) {
        // Passing the indicator itself satisfies its view == this check, so this acts like a click
        // on the indicator.
        toggle.onClick(toggle);
    }
}
