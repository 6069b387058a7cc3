package com.doodlemobile.gamecenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the game-center SDK's promotion dialog: a plain dialog that names the promotion. */
public final class PromoteDialog extends Dialog {
	public PromoteDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(getContext());
		text.setText("More games");
		setContentView(text);
	}
}
