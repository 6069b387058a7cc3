/*
 * Runs the controller's getAdState query on a background thread, then reports the result code on
 * the UI thread. It shows a toast, or loads a wall ad instead when the code is ALLOWED and
 * promoteFlag is set. Afterwards it dismisses the controller's progress dialog if it is showing
 * and calls finishSubmit.
 */
package com.brirenix.pool;

import android.os.AsyncTask;
import android.widget.Toast;

import com.doodlemobile.gamecenter.request.ResultCode;

final class ScoreSubmitTask extends AsyncTask {
    private AdViewController owner;

    ScoreSubmitTask(AdViewController controller) {
        this.owner = controller;
    }

    @Override
    protected final Object doInBackground(Object[] ignoredParams) {
        return this.owner.getAdState();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The background result is treated as an integer result code.
        Integer code = (Integer) result;
        if (code.intValue() == ResultCode.ALLOWED) {
            if (this.owner.promoteFlag) {
                AdViewController.loadWallAd();
            } else {
                Toast.makeText(this.owner.activity.getBaseContext(), "Submit Score Success.", Toast.LENGTH_SHORT).show();
            }
        } else if (code.intValue() == ResultCode.UNKNOWN) {
            Toast.makeText(this.owner.activity.getBaseContext(), "Submit Score Failed(Not Available Network)", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.owner.activity.getBaseContext(), "Submit Score Failed.", Toast.LENGTH_SHORT).show();
        }

        // The dialog is dismissed for every outcome, before finishSubmit is called with the
        // controller.
        if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
            this.owner.progressDialog.dismiss();
        }

        AdViewController.finishSubmit(this.owner);
    }

    @Override
    public final void onPreExecute() {
    }
}
