/*
 * Builds its whole view in onCreate as one vertical layout: a preview strip, a red, a green and a
 * blue slider, then an OK button. One shared listener repaints the preview from selectedColor
 * whenever any slider moves, and OK passes the same value to the listener before dismissing. The
 * order of the children is fixed, and GroupTest reaches the sliders by child index 1 to 3 and OK
 * by index 4, so reordering them breaks that test.
 */
package com.welvemex.memorandums;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * 色選択ダイアログ: shows the colour it was given above a red, a green and a blue slider; OK hands
 * the chosen colour to the listener as an opaque ARGB int.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final int mInitialColor;
	/**
	 * Filled only in onCreate, so selectedColor must not be called before the dialog has been
	 * created.
	 */
	private final SeekBar[] mBars = new SeekBar[3];

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		final View preview = new View(getContext());
		preview.setBackgroundColor(mInitialColor);
		// The preview is 120 pixels high and as wide as the layout.
		layout.addView(preview, LayoutParams.MATCH_PARENT, 120);

		SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				preview.setBackgroundColor(selectedColor());
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		// The sliders start at the initial colour's channels, and its alpha is not kept.
		int[] start = { Color.red(mInitialColor), Color.green(mInitialColor), Color.blue(mInitialColor) };
		int[] tint = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			mBars[i] = new SeekBar(getContext());
			// With a maximum of 255, each slider's progress is one 8-bit channel and can go
			// straight into Color.rgb.
			mBars[i].setMax(255);
			mBars[i].setProgress(start[i]);
			mBars[i].setProgressTintList(ColorStateList.valueOf(tint[i]));
			// All three sliders share one listener, because any change needs the preview rebuilt
			// from every channel.
			mBars[i].setOnSeekBarChangeListener(update);
			layout.addView(mBars[i]);
		}

		Button ok = new Button(getContext());
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.colorChanged(selectedColor());
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	private int selectedColor() {
		// Color.rgb always sets alpha to 0xFF, so progress 0x20, 0x40 and 0x60 gives 0xFF204060,
		// whatever alpha the initial colour had.
		return Color.rgb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress());
	}
}
