/*
 * A Drawable that renders a parsed SvgDocument by walking its tree of groups and paths. Each group
 * or path pushes its own transform on the canvas, and the whole tree sits under a view matrix that
 * stretches the document onto the bounds. The drawable also supports hit-testing a point against
 * filled paths so one can be recoloured, override colours and paints, a dashed stroke style and a
 * two-tone offset shadow. Loading happens in the constructor. setBounds keeps the view matrix in
 * step with the bounds.
 */
package net.aldaro.baby_games.views.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SvgDrawable extends Drawable {

    private SvgDocument document;
    /**
     * When set, this paint fills every path in place of its own fill paint. Strokes are not
     * affected.
     */
    private Paint overridePaint;
    /**
     * Non-null while dashed mode is on. It replaces each path's stroke paint.
     */
    private Paint dashPaint;
    /**
     * When set, strokes are drawn in this colour. The stroke paint's own colour is put back after
     * each path.
     */
    private Integer overrideColor;
    /**
     * Maps document units to bounds pixels. It is rebuilt by updateViewMatrix.
     */
    private Matrix viewMatrix = new Matrix();
    private Rect tmpBounds = new Rect();
    private boolean shadowEnabled;
    private int shadowColor;
    
    public SvgDrawable(Context context, int svgResourceId) {
        loadFromResource(context, svgResourceId);
        updateViewMatrix();
    }

    public SvgDrawable(Context context, String filename) {
        loadFromAsset(context, filename);
        updateViewMatrix();
    }

    /**
     * The point is in document units, not view pixels. The clip is the document rectangle, so a
     * point outside the document never hits anything.
     */
    private SvgPath findElementAt(float x, float y) {
        RectF r = new RectF(0, 0, (int)document.width, (int)document.height);
        return hitTestGroup(document, x, y, r);
    }

    /**
     * Searches in reverse drawing order, so the first filled path found is the one painted on top.
     * Recursion into nested groups carries the already-mapped point and clip.
     */
    private SvgPath hitTestGroup(SvgGroup g, float x, float y, RectF clipRectF) {
        RectF r = new RectF(clipRectF);
        Region pathRegion = new Region();

        // Moves the point and the clip into the group's local space with the inverse of its
        // transform. For example, a group translated by (10,0) turns point (15,5) into (5,5).
        if(g.getTransform() != null) {
            float[] points = new float[]{x, y};
            Matrix matrix = new Matrix();
            g.getTransform().invert(matrix);
            matrix.mapRect(r);
            matrix.mapPoints(points);

            x = points[0];
            y = points[1];
        }

        // Rounds the clip outward so edge pixels stay inside the integer Region.
        r.roundOut(tmpBounds);
        Region clip = new Region(tmpBounds);

        int xi = Math.round(x);
        int yi = Math.round(y);

        // topmost elements are last, so walk backwards
        ArrayList<SvgElement> children = g.getChildren();
        for(int i=children.size()-1; i>=0; i--) {
            SvgElement e = children.get(i);
            // Hidden elements are not drawn, so they cannot be hit either.
            if(!e.isVisible()) continue;

            if(e instanceof SvgGroup) {
                SvgPath svgPath = hitTestGroup((SvgGroup) e, x, y, r);
                if(svgPath != null) {
                    return svgPath;
                }
            } else if (e instanceof SvgPath) {
                SvgPath svgPath = (SvgPath) e;
                // Only filled paths are hit targets. A path that only has a stroke is skipped.
                if(svgPath.fillPaint != null) {
                    // The path is tested where it is drawn, after its own transform.
                    Path path = new Path(svgPath.getPath());
                    if(svgPath.getTransform() != null) path.transform(svgPath.getTransform());
                    // Limiting the region to the clip keeps the rasterised region bounded.
                    pathRegion.setPath(path, clip);
                    if(pathRegion.contains(xi, yi)) {
                        return svgPath;
                    }
                }
            }

        }

        return null;
    }
    
    /**
     * FILL scales each axis on its own, so the aspect ratio is not kept. A 100×50 document in
     * 200×200 bounds gets scale x=2 and y=4.
     */
    private void updateViewMatrix() {
        if(document == null) return;
        viewMatrix.reset();
        Rect r = getBounds();
        RectF src = new RectF(0, 0, document.width, document.height);
        RectF dst = new RectF(r);
        viewMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
    }

    /**
     * A missing resource leaves document null. draw then does nothing and the intrinsic size is 0.
     */
    private void loadFromResource(Context context, int resId) {
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resId);
            parseStream(is);
        } catch (android.content.res.Resources.NotFoundException e) {

        } finally {
            try {
                if(is != null) is.close();
            } catch (IOException e) {

            }
        }
    }

    private void loadFromAsset(Context context, String filename) {
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            parseStream(is);
        } catch (IOException e) {

        } finally {
            try {
                if(is != null) is.close();
            } catch (IOException e) {

            }
        }
    }
    
    /**
     * Hidden elements skip their whole subtree.
     */
    private void drawElement(Canvas c, SvgElement ve) {
        if(!ve.isVisible()) return;
        
        if(ve instanceof SvgGroup) {
            drawGroup(c, (SvgGroup)ve);
        } else if(ve instanceof SvgPath) {
            drawPath(c, (SvgPath)ve);
        }
    }
    
    /**
     * The group's transform wraps all children and is popped after them, so siblings are not
     * affected.
     */
    private void drawGroup(Canvas c, SvgGroup group) {
        Matrix m = group.getTransform();
        if(m != null) {
            c.save(Canvas.MATRIX_SAVE_FLAG);
            c.concat(m);
        }
        for(SvgElement child : group.getChildren()) {
            drawElement(c, child);
        }
        if(m != null) c.restore();
    }
    
    private void drawPath(Canvas c, SvgPath sp) {
        Matrix m = sp.getTransform();
        if(m != null) {
            c.save(Canvas.MATRIX_SAVE_FLAG);
            c.concat(m);
        }
        if(sp.fillPaint != null) {
            c.drawPath(sp.getPath(), overridePaint != null ? overridePaint:sp.fillPaint);
        }
        if(sp.strokePaint != null) {
            Paint paint;
            if(dashPaint == null) {
                paint = sp.strokePaint;
            } else {
                paint = dashPaint;
                // The dashed stroke is half the original width and copies its colour. dashPaint is
                // shared by all paths, so it is reset on every path.
                paint.setStrokeWidth(sp.strokePaint.getStrokeWidth() / 2);
                paint.setColor(sp.strokePaint.getColor());
             }
            int oldColor = 0;
            // The colour override is applied to the element's own stroke paint temporarily, and
            // restored after drawing so the element keeps its colour.
            if(overrideColor != null) {
                oldColor = paint.getColor();
                paint.setColor(overrideColor);
            }
            c.drawPath(sp.getPath(), paint);
            if(overrideColor != null) {
                paint.setColor(oldColor);
            }
        }
        if(m != null) {
            c.restore();
        }
    }

    /**
     * Parse errors are swallowed, so whatever was parsed is still kept. Setting the bounds to the
     * intrinsic size makes the view matrix an identity scale.
     */
    private void parseStream(InputStream is) {
        SvgDocument doc = new SvgDocument();
        try {
            doc.parse(is);
        } catch (Exception e) {
        }
        doc.setDrawable(this);
        document = doc;
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }
    
    /**
     * A String counts as an asset file name and is always accepted. An Integer is accepted only if
     * its resource type is "raw".
     */
    public static boolean isRawResource(Context context, Object resId) {
        if(resId instanceof String) return true;
        if(!(resId instanceof Integer)) return false;
        String typeName = context.getResources().getResourceTypeName((Integer)resId);
        return typeName.equals("raw");
    }
    
    /**
     * Anything that is not a String is cast to Integer and loaded as a raw resource id.
     */
    public static SvgDrawable create(Context context, Object resId) {
        if(resId instanceof String) {
            return new SvgDrawable(context, (String)resId);
        } else {
            return new SvgDrawable(context, (Integer)resId);
        }
    }
    
    // returns 0 if no filled element is hit, 1 if it already has the color, 2 if it was recolored
    public int setElementColorAt(float x, float y, int color) {
        // This changes the fill paint in place and does not invalidate, so the caller has to
        // redraw.
        SvgPath e = findElementAt(x, y);
        if(e != null) {
            Paint p = e.fillPaint;
            if(p != null) {
                if(p.getColor() != color) {
                    p.setColor(color);
                    return 2;
                } else {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Sets both overrides: a new anti-aliased fill paint, and the stroke colour.
     */
    public void setOverrideColor(int color) {
        overridePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overridePaint.setColor(color);

        overrideColor = color;
    }

    /**
     * Leaves overrideColor as it is, so strokes keep any earlier colour override.
     */
    public void setOverridePaint(Paint paint) {
        overridePaint = paint;
    }

    public void setDashed(boolean dashed) {
        if(dashed) {
            int dashLength;
            // Integer division. A 600-unit-wide document gives 10-unit dashes and gaps. The length
            // is in document units because it is drawn under the view matrix. With no document it
            // is 0.
            dashLength = getIntrinsicWidth() / 60;

            dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
        } else {
            dashPaint = null;
        }
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidateSelf();
    }

    public void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if(document == null) {
            return;
        }
            
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        Paint paint = overridePaint;
        Integer color = overrideColor;

        // Draws the tree three times. The first copy is shifted up-left and darkened to V×0.4. The
        // second is shifted down-right and lightened to V/0.4. The main copy is drawn in
        // shadowColor. For V=0.3 that gives 0.12 and 0.75. radius is width/300, so 2 px for a
        // 600-wide document. It is applied before the view matrix, so it is in canvas pixels.
        if(shadowEnabled) {
            float[] hsv = new float[3];
            Color.colorToHSV(shadowColor, hsv);
            float v = hsv[2];
            float factor = .4f;
            float radius = getIntrinsicWidth() / 300f;

            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.translate(-radius, -radius);
            canvas.concat(viewMatrix);
            hsv[2] = v * factor;
            setOverrideColor(Color.HSVToColor(hsv));
            drawElement(canvas, document);
            canvas.restore();

            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.translate(radius, radius);
            canvas.concat(viewMatrix);
            hsv[2] = v / factor;
            setOverrideColor(Color.HSVToColor(hsv));
            drawElement(canvas, document);
            canvas.restore();
            
            canvas.concat(viewMatrix);
            // These overrides last only for this draw; the caller's are put back below.
            setOverrideColor(shadowColor);
        }
        else {
            canvas.concat(viewMatrix);
        }

        drawElement(canvas, document);
        // Restores the caller's override paint and colour, which the shadow passes replaced
        // through setOverrideColor.
        overridePaint = paint;
        overrideColor = color;
        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        return document == null ? 0 : (int)document.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return document == null ? 0 : (int)document.width;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    /**
     * Both setBounds overloads rebuild the view matrix so drawing always fills the current bounds.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateViewMatrix();
    }

    @Override
    public void setBounds(Rect rect) {
        super.setBounds(rect);
        updateViewMatrix();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }
}
