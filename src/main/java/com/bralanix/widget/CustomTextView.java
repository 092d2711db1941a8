/*
 * A TextView whose style-based typeface selection loads a font file from the app's assets instead,
 * choosing the file by the requested style.
 */
package com.bralanix.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context) {
		super(context);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// The passed typeface tf is ignored, and only style picks the asset. A style outside these
		// four cases leaves the current typeface unchanged. Each call loads the font from assets
		// again.
		switch (style) {
		case Typeface.NORMAL:
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					"font/open_sans.ttf"));
			break;
		case Typeface.BOLD:
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					"font/opensans_bold.ttf"));
			break;
		case Typeface.ITALIC:
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					"font/opensans_italic.ttf"));
			break;
		case Typeface.BOLD_ITALIC:
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					"font/opensans_bolditalic.ttf"));
			break;
		}
	}
}
