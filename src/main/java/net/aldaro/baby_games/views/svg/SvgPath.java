/*
 * A leaf node holding an Android Path with optional fill and stroke paints. A null paint means
 * that part is not drawn, and a path with no fill paint cannot be hit. The paints are
 * package-visible, so SvgDrawable can read them and change their colour in place.
 */
package net.aldaro.baby_games.views.svg;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class SvgPath extends SvgElement {
    private Path path;
    Paint fillPaint;
    Paint strokePaint;

    SvgPath(SvgDocument document, SvgGroup parent, boolean visible, Matrix transform, android.graphics.Path path, Paint fillPaint, Paint strokePaint) {
        super(document, parent, visible, transform);
        this.path = path;
        this.fillPaint = fillPaint;
        this.strokePaint = strokePaint;
    }

    public android.graphics.Path getPath() {
        return path;
    }
}
