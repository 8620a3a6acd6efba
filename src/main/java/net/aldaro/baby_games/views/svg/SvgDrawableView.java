/*
 * An ImageView that creates an SvgDrawable from a raw resource given as android:src, or from an
 * asset file name, and otherwise falls back to a normal drawable. When an SVG drawable is set, the
 * view asks for a software layer unless the layout named a layer type. It keeps the inverse of the
 * image matrix current on layout, resize and drawable change, so touch points in view pixels can
 * be mapped into drawable coordinates.
 */
package net.aldaro.baby_games.views.svg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class SvgDrawableView extends ImageView {
    private SvgDrawable svgDrawable;
    private Matrix inverseMatrix = new Matrix();
    private Integer layerType;

    @SuppressLint("ResourceType")
    public SvgDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int[] attrsArray = new int[]{ android.R.attr.src, android.R.attr.layerType };
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, attrsArray, 0, 0);
        try {
            // The layer type is read as a string and parsed as an integer. Its presence only
            // disables the software-layer request below.
            String s = a.getString(1);
            if(s != null) {
                layerType = Integer.parseInt(s);
            }

            int resourceId = a.getResourceId(0, 0);
            if(resourceId != 0) {
                // Raw resources are loaded as SVG. Other resource types go through the normal
                // drawable loader.
                if(SvgDrawable.isRawResource(context, resourceId)) {
                    setImageDrawable(new SvgDrawable(context, resourceId));
                } else {
                    setImageDrawable(getResources().getDrawable(resourceId));
                }
            }
        } finally {
            a.recycle();
        }
    }

    public SvgDrawableView(Context context, String filename) {
        super(context, null);
        setImageDrawable(new SvgDrawable(context, filename));
    }

    // Use a software layer unless a layer type was given in the layout
    private void applySoftwareLayer() {
        if(layerType == null) {
            try {
                Class<?> c = getClass();
                // Found by reflection on the runtime class. Any failure leaves the layer type
                // unchanged.
                Method setLayerType = c.getMethod("setLayerType", int.class, Paint.class);
                setLayerType.invoke(this, View.LAYER_TYPE_SOFTWARE, (Paint)null);
            } catch (Exception e) {
                /* ignore */
            }
        }
    }
    
    private void updateInverseMatrix() {
        getImageMatrix().invert(inverseMatrix);
    }

    /**
     * Maps the points in place from view pixels to drawable coordinates. When the drawable's
     * bounds equal its intrinsic size, these are the document units that setElementColorAt
     * expects.
     */
    public void mapPoints(float[] points) {
        inverseMatrix.mapPoints(points);
    }

    /**
     * Returns null until an SvgDrawable has been set.
     */
    public SvgDrawable getSvgDrawable() {
        return svgDrawable;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateInverseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateInverseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if(drawable instanceof SvgDrawable) {
            applySoftwareLayer();
            svgDrawable = (SvgDrawable) drawable;
            updateInverseMatrix();
        }
    }
}
