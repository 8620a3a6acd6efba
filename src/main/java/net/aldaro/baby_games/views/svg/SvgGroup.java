/*
 * A container node whose children are drawn in list order, so the last child is on top. Hit
 * testing walks the list backwards. getChildren returns the live list, so callers add children to
 * it directly.
 */
package net.aldaro.baby_games.views.svg;

import android.graphics.Matrix;

import java.util.ArrayList;

public class SvgGroup extends SvgElement {
    private ArrayList<SvgElement> children = new ArrayList<>();

    SvgGroup(SvgDocument document, SvgGroup parent, boolean visible, Matrix transform) {
        super(document, parent, visible, transform);
    }

    public ArrayList<SvgElement> getChildren() {
        return children;
    }
}
