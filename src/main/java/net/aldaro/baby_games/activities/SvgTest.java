/*
 * Screen that loads one SVG asset into an SvgDrawable and shows it in the layout's SvgDrawableView
 * with 20 pixels of padding on each side.
 */
package net.aldaro.baby_games.activities;

import android.os.Bundle;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.views.svg.SvgDrawable;
import net.aldaro.baby_games.views.svg.SvgDrawableView;

public class SvgTest extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_svg_test);

        SvgDrawable s = new SvgDrawable(this, "test/guepier.svg");
        SvgDrawableView svg = (SvgDrawableView) findViewById(R.id.svg);
        svg.setPadding(20, 20, 20, 20);
        svg.setImageDrawable(s);
    }
}
