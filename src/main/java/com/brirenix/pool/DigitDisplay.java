/*
 * Shows a non-negative integer as fixed-width digit text after a prefix. It acts as its own
 * CharSequence, so the label reads characters straight from the digit buffer. setValue fills the
 * buffer and passes this object to setText. setCustomText shows other text until the next setValue
 * call. startCounting switches from leading zeros to leading blanks.
 */
package com.brirenix.pool;

public final class DigitDisplay extends TextLabel implements CharSequence {
    /**
     * Starts at -1 so that the constructor's setValue(0) sees a change and fills the buffer.
     */
    private int value = -1;
    private char[] digitBuffer;
    private int width;
    private CharSequence prefix;
    private CharSequence text;
    private boolean zeroPadded = true;

    public DigitDisplay(CharSequence prefix, DigitFont font, int digits) {
        super(font);
        this.prefix = prefix;
        this.digitBuffer = new char[digits];
        this.width = digits;
        this.setValue(0);
    }

    public final void setValue(int number) {
        if (number != this.value) {
            this.value = number;
            int pos;
            // Digits are written right to left; the remaining places are blanked.
            for (pos = 0; pos < this.width; ++pos) {
                this.digitBuffer[this.width - 1 - pos] = (char) (number % 10 + 48);
                number /= 10;
                // Without padding, the loop stops after the highest nonzero digit. With width 4,
                // the value 42 gives "  42" and padded gives "0042"; 0 unpadded gives "   0".
                if (!this.zeroPadded && number == 0) {
                    break;
                }
            }

            // pos still points at the last written place, so the pre-increment starts blanking
            // just left of it. In the padded case pos already equals width, and the loop returns
            // at once.
            while (true) {
                ++pos;
                if (pos >= this.width) {
                    this.text = this;
                    this.setText(this);
                    return;
                }

                this.digitBuffer[this.width - 1 - pos] = 32;
            }
        } else {
            // An unchanged value still puts the digits back if setCustomText had replaced them.
            if (this.text != this) {
                this.text = this;
                this.setText(this);
            }

        }
    }

    public final void setCustomText(CharSequence customText) {
        this.text = customText;
        this.setText(customText);
    }

    public final int getValue() {
        return this.value;
    }

    public final void startCounting() {
        if (this.zeroPadded) {
            this.zeroPadded = false;
            // Lowering the stored value makes the next setValue see a change, so the buffer is
            // rewritten without padding for the same number.
            --this.value;
            this.setValue(this.value + 1);
        }

    }

    @Override
    public final char charAt(int index) {
        // Indexes below the prefix length come from the prefix; the rest map into the digit
        // buffer.
        return index < this.prefix.length() ? this.prefix.charAt(index) : this.digitBuffer[index - this.prefix.length()];
    }

    @Override
    public final int length() {
        return this.prefix.length() + this.width;
    }

    @Override
    public final CharSequence subSequence(int start, int end) {
        throw new UnsupportedOperationException();
    }
}
