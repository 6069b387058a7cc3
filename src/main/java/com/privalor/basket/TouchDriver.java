package com.privalor.basket;

import android.view.MotionEvent;

/**
 * Receives Android touch events, each MotionEvent passed through onTouch.
 */
interface TouchDriver {
  void onTouch(MotionEvent event);
}
