/*
 * Turns the collapsible view into a section whose body holds a vertical, centered content layout
 * that callers fill through addContent and empty through clearContent. Collapsing the body
 * therefore hides all added content. The toggle indicator is shown from construction on.
 */
package com.paypal.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class SectionView extends CollapsibleView {

    private LinearLayout contentLayout;

    public SectionView(Context context) {
        super(context);

        final LinearLayout.LayoutParams paramsCenterFill = new LinearLayout.LayoutParams(-1, -2);
        paramsCenterFill.gravity = Gravity.CENTER_HORIZONTAL;

        // The same params object is shared by body and contentLayout, so both fill the width and
        // wrap their height.
        body.setLayoutParams(paramsCenterFill);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER);
        body.setPadding(10, 0, 10, 0);

        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(paramsCenterFill);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setPadding(5, 0, 5, 5);

        body.addView(contentLayout);

        // Unlike the base class, the indicator is visible before any call to setActive.
        toggle.setVisibility(VISIBLE);
    }

    public final void addContent(final View view) {
        contentLayout.addView(view);
    }

    public void onExpandChanged() {
    }

    public final void setContentBackground(final Drawable drawable) {
        contentLayout.setBackgroundDrawable(drawable);
    }

    public final void clearContent() {
        contentLayout.removeAllViews();
    }

    /**
     * Applies only to the header, so body and content keep their own backgrounds;
     * setContentBackground sets the content's.
     */
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        header.setBackgroundDrawable(drawable);
    }
}
