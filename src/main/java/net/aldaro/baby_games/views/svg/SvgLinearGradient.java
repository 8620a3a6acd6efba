/*
 * A linear gradient paint server between (x1,y1) and (x2,y2). buildPaint builds an anti-aliased
 * paint from the stops and tile mode gathered by PaintServer.
 */
package net.aldaro.baby_games.views.svg;

import android.graphics.LinearGradient;
import android.graphics.Paint;

public class SvgLinearGradient extends PaintServer {
    float x1, y1, x2, y2;
    
    SvgLinearGradient(SvgDocument document, SvgGroup parent) {
        super(document, parent);
    }

    @Override
    void buildPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        LinearGradient shader = new LinearGradient(x1, y1, x2, y2, getColors(), getOffsets(), getTileMode());
        // The element transform becomes the shader's local matrix, so it moves the gradient and
        // not the painted shape.
        if(transform != null) shader.setLocalMatrix(transform);
        paint.setShader(shader);
    }
}
