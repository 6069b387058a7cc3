/*
 * A check box that draws its checked and unchecked look as a state-list background of two loaded
 * images. It hides the standard button graphic behind a blank, invisible drawable. Its size is
 * fixed at construction from the unchecked image.
 */
package com.paypal.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.image.ImageLoader;

public final class StateCheckBox extends CheckBox {

    private StateListDrawable stateDrawable;

    public StateCheckBox(Context context) {
        super(context);

        final Drawable unchecked = ImageLoader.loadDrawable(97389, 842);
        final Drawable checked = ImageLoader.loadDrawable(167861, 1154);
        final GradientDrawable blank = new GradientDrawable();
        blank.setVisible(false, false);

        stateDrawable = new StateListDrawable();
        // The negated attribute matches when the box is not checked, so the two entries cover both
        // check states.
        stateDrawable.addState(new int[]{-android.R.attr.state_checked}, unchecked);
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, checked);

        // Intrinsic size scaled by density squared, so a 30-pixel image at density 2 gives 120
        // pixels; the checked image's size is not used.
        final int checkWidth = (int) (unchecked.getIntrinsicWidth() * Math.pow(PayPal.getInstance().getDensity(), 2.0));
        final int checkHeight = (int) (unchecked.getIntrinsicHeight() * Math.pow(PayPal.getInstance().getDensity(), 2.0));

        final LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(checkWidth, checkHeight);

        setLayoutParams(checkBoxParams);

        setBackgroundDrawable(stateDrawable);
        // The blank drawable replaces the default button so only the background images show.
        setButtonDrawable(blank);
    }

}
