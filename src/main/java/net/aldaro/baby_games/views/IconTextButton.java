/*
 * A compound button that inflates a layout with an icon, a label and a check box, and fills them
 * from the standard src, text, checkable and checked XML attributes. The icon comes from a raw
 * resource, loaded as an SVG, or an ordinary drawable. The checked state lives in the check box.
 */
package net.aldaro.baby_games.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.views.svg.SvgDrawable;
import net.aldaro.baby_games.views.svg.SvgDrawableView;

public class IconTextButton extends LinearLayout {
	private final CheckBox checkBox;
	private final SvgDrawableView icon;

	@SuppressLint("ResourceType")
	public IconTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.icon_text_button, this);

		// TypedArray lookups below use positions in this array (0 src, 1 text, 2 checkable, 3
		// checked), so reordering it breaks them.
		int[] attributesId = {
				android.R.attr.src,
				android.R.attr.text,
				android.R.attr.checkable,
				android.R.attr.checked
		};

		Theme theme = context.getTheme();
		TypedArray a = theme.obtainStyledAttributes(attrs, attributesId, 0, 0);

		// These lookups need the inflated layout to contain views with these ids.
		checkBox = (CheckBox) findViewById(android.R.id.checkbox);
		icon = (SvgDrawableView) findViewById(android.R.id.icon);
		TextView text1 = (TextView) findViewById(android.R.id.text1);

		try {
			int iconId = a.getResourceId(0, 0);
			if (iconId != 0) {
				setImageResource(iconId);
			}
			CharSequence text = a.getText(1);
			if (text != null) {
				text1.setText(text);
			}
			// The check box shows only when checkable is true; checked is applied even when it is
			// hidden.
			checkBox.setVisibility(a.getBoolean(2, false) ? VISIBLE : GONE);
			checkBox.setChecked(a.getBoolean(3, false));
		} finally {
			// recycle() in finally returns the TypedArray even if a setter throws.
			a.recycle();
		}

		setBackgroundResource(R.drawable.button_blue);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public void setImageResource(int res) {
		String resourceType = getResources().getResourceTypeName(res);
		// Raw resources are treated as SVG files; any other type goes through the normal drawable
		// loader.
		if (resourceType.equals("raw")) {
			icon.setImageDrawable(new SvgDrawable(getContext(), res));
		} else {
			icon.setImageDrawable(getResources().getDrawable(res));
		}
	}
}
