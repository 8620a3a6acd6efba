/*
 * Base for gradient paint servers: it collects colour stops as two parallel lists, where index i
 * of the colours pairs with index i of the offsets, plus a tile mode and an optional reference to
 * another gradient. resolveReference can replace the stops with those of the referenced gradient.
 * Subclasses then turn the stops into a shader Paint in buildPaint. The stops are read during
 * buildPaint, so references must be resolved first or the paint is built from the stops as they
 * were.
 */
package net.aldaro.baby_games.views.svg;

import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

abstract class PaintServer extends SvgElement {
    private ArrayList<Float> offsets = new ArrayList<>();
    private ArrayList<Integer> colors = new ArrayList<>();
    protected Paint paint;
    private Shader.TileMode tileMode;
    private String refId;
    
    PaintServer(SvgDocument document, SvgGroup parent) {
        super(document, parent, true, null);
    }
    
    public void addOffset(float f) {
        offsets.add(f);
    }
    
    public void addColor(int c) {
        colors.add(c);
    }

    public void setTileMode(Shader.TileMode tileMode) {
        this.tileMode = tileMode;
    }

    // takes the stops of the referenced gradient (refId starts with '#')
    void resolveReference(HashMap<String, SvgElement> elements) {
        if(refId != null) {
            // substring(1) drops the leading '#' to get the element id used as the map key.
            PaintServer ref = (PaintServer) elements.get(refId.substring(1));
            if(ref != null) {
                // The lists are shared by assignment, not copied, so a later addColor or addOffset
                // on either gradient changes both.
                colors = ref.colors;
                offsets = ref.offsets;
            } else {
                // An unresolved id keeps this gradient's own stops and only logs the id.
                Log.e("XXX", refId);
            }
        }
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }
    
    abstract void buildPaint();
    
    public Paint getPaint() {
        return paint;
    }

    public String getRefId() {
        return refId;
    }
    
    /**
     * Unboxes the stops into an array, keeping the order in which they were added.
     */
    int[] getColors() {
        int n = colors.size();
        int[] r = new int[n];
        for(int i=0; i<n; i++) {
            r[i] = colors.get(i);
        }
        return r;
    }
    
    float[] getOffsets() {
        int n = offsets.size();
        float[] r = new float[n];
        for(int i=0; i<n; i++) {
            r[i] = offsets.get(i);
        }
        return r;
    }

    Shader.TileMode getTileMode() {
        return tileMode;
    }
}
