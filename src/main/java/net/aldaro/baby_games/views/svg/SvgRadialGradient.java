/*
 * A radial gradient paint server centred at (centerX, centerY) with the given radius. buildPaint
 * builds an anti-aliased paint from the stops and tile mode kept by PaintServer.
 */
package net.aldaro.baby_games.views.svg;

import android.graphics.Paint;
import android.graphics.RadialGradient;

public class SvgRadialGradient extends PaintServer {
    float centerX, centerY, radius;
    
    SvgRadialGradient(SvgDocument document, SvgGroup parent) {
        super(document, parent);
    }

    @Override
    void buildPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RadialGradient shader = new RadialGradient(centerX, centerY, radius, getColors(), getOffsets(), getTileMode());
        // As for the linear gradient, the transform becomes the shader's local matrix and moves
        // only the gradient.
        if(transform != null) shader.setLocalMatrix(transform);
        paint.setShader(shader);
    }
}
