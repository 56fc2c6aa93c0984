/*
 * Opens a screen that holds only a text view with the tutorial string, padded by 16 pixels on each
 * side.
 */
package com.quavibex.kubermantra;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows how the main screen is used: its buttons and gestures.
 */
public class Tutorial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView txttutorial = new TextView(this);
		txttutorial.setPadding(16, 16, 16, 16);
		txttutorial.setText(R.string.TutorialText);
		setContentView(txttutorial);
	}
}
