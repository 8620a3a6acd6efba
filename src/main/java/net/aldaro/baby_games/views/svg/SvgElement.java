/*
 * Base for nodes of the SVG tree. Each node holds its document, parent group, visibility, id and
 * optional transform matrix. A null transform means identity, and the drawing and hit-testing code
 * then skip it. Changing the transform through setTransform asks the document to invalidate, so
 * the change is redrawn.
 */
package net.aldaro.baby_games.views.svg;

import android.graphics.Matrix;

public abstract class SvgElement {
    protected SvgDocument document;
    private SvgGroup parent;
    private boolean visible = true;
    private String id;
    protected Matrix transform;
    
    public SvgElement(SvgDocument document, SvgGroup parent, boolean visible, Matrix transform) {
        this.document = document;
        this.parent = parent;
        this.visible = visible;
        this.transform = transform;
    }
    
    public void setTransform(Matrix m)  {
        transform = m;
        notifyChanged();
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isVisible() {
        return visible;
    }
    public Matrix getTransform() {
        return transform;
    }

    public void notifyChanged() {
        document.invalidate();
    }
}
