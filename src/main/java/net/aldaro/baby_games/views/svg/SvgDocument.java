package net.aldaro.baby_games.views.svg;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Root group of a parsed SVG file. Only g and path are drawn; linearGradient and radialGradient
 * are read wherever they are, so url(#id) paints can use them. Anything else is skipped with its
 * content, e.g. the paths inside a clipPath.
 */
public class SvgDocument extends SvgGroup {
    private static final String XLINK_NS = "http://www.w3.org/1999/xlink";
    // Properties that children take from their group unless they give their own.
    private static final String[] INHERITED = {"fill", "stroke", "stroke-width"};

    /**
     * Document size in user units: the root's width and height, or those of its viewBox when they
     * are missing or in percent. A unit such as "px" or "mm" is dropped, not converted.
     */
    float width;
    float height;
    private SvgDrawable drawable;
    private HashMap<String, SvgElement> elements = new HashMap<>();
    private ArrayList<PaintServer> paintServers = new ArrayList<>();
    private ArrayList<PaintRef> paintRefs = new ArrayList<>();

    /**
     * A url(#id) fill or stroke, given its paint once the whole file is read, since a gradient may
     * be defined after the paths that use it.
     */
    private static class PaintRef {
        SvgPath path;
        String id;
        boolean stroke;
        float strokeWidth;
    }

    public SvgDocument() {
        super(null, null, true, null);
        document = this;
    }

    public void setDrawable(SvgDrawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Called through notifyChanged; does nothing until a drawable is set.
     */
    public void invalidate() {
        if(drawable != null) {
            drawable.invalidateSelf();
        }
    }

    /**
     * Builds the tree under this group. On an error what was read so far stays in the tree, but
     * url(#id) paints are only given at the end, so those paths have none.
     */
    public void parse(InputStream is) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(is, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "svg");

        HashMap<String, String> attrs = readAttributes(parser);
        float[] viewBox = attrs.containsKey("viewBox") ? parseNumbers(attrs.get("viewBox")) : new float[0];
        width = parseSize(attrs.get("width"), viewBox.length == 4 ? viewBox[2] : 0);
        height = parseSize(attrs.get("height"), viewBox.length == 4 ? viewBox[3] : 0);

        parseChildren(parser, this, inherit(new HashMap<String, String>(), attrs), true);

        // Stops are taken from references first, so a gradient that only points to another one
        // has them when its paint is built.
        for(PaintServer server : paintServers) {
            server.resolveReference(elements);
        }
        for(PaintServer server : paintServers) {
            try {
                server.buildPaint();
            } catch (IllegalArgumentException e) {
                // fewer than two stops, or a radius of 0: the paint gets no shader and is not used
            }
        }
        for(PaintRef ref : paintRefs) {
            SvgElement e = elements.get(ref.id);
            // An unknown id, or a gradient that could not be built, leaves that part unpainted.
            if(e instanceof PaintServer && ((PaintServer) e).getPaint() != null && ((PaintServer) e).getPaint().getShader() != null) {
                // Each path gets its own copy, so recoloring one path leaves the others alone.
                Paint paint = new Paint(((PaintServer) e).getPaint());
                if(ref.stroke) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(ref.strokeWidth);
                    ref.path.strokePaint = paint;
                } else {
                    ref.path.fillPaint = paint;
                }
            }
        }
    }

    /**
     * Reads the children of the current element up to its end tag. With draw false nothing is
     * added to group, but gradients are still read.
     */
    private void parseChildren(XmlPullParser parser, SvgGroup group, HashMap<String, String> inherited, boolean draw) throws XmlPullParserException, IOException {
        int type;
        while((type = parser.next()) != XmlPullParser.END_TAG) {
            if(type == XmlPullParser.END_DOCUMENT) {
                return;
            }
            if(type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            HashMap<String, String> attrs = readAttributes(parser);
            HashMap<String, String> style = inherit(inherited, attrs);
            SvgElement element = null;

            if(draw && name.equals("g")) {
                SvgGroup g = new SvgGroup(this, group, isVisible(attrs), parseTransform(attrs.get("transform")));
                group.getChildren().add(g);
                parseChildren(parser, g, style, true);
                element = g;
            } else if(draw && name.equals("path")) {
                element = createPath(group, attrs, style);
                group.getChildren().add(element);
                parseChildren(parser, group, style, false);
            } else if(name.equals("linearGradient") || name.equals("radialGradient")) {
                element = createGradient(parser, group, name, attrs);
            } else {
                // defs, clipPath, text... are not drawn
                parseChildren(parser, group, style, false);
            }

            String id = attrs.get("id");
            if(element != null && id != null) {
                element.setId(id);
                elements.put(id, element);
            }
        }
    }

    private SvgPath createPath(SvgGroup group, HashMap<String, String> attrs, HashMap<String, String> style) {
        String d = attrs.get("d");
        android.graphics.Path path = d != null ? parsePathData(d) : new android.graphics.Path();

        // A missing fill is black; a fill that is not understood is taken as missing.
        Paint fillPaint = null;
        String fill = style.get("fill");
        if(fill == null || !fill.equals("none") && !fill.startsWith("url(")) {
            Integer color = fill != null ? parseColor(fill) : null;
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(color != null ? color : Color.BLACK);
        }

        // Without a stroke, or with one that is not understood, nothing is stroked.
        Paint strokePaint = null;
        String stroke = style.get("stroke");
        float strokeWidth = parseNumber(style.get("stroke-width"), 1);
        Integer strokeColor = stroke != null ? parseColor(stroke) : null;
        if(strokeColor != null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
        }

        SvgPath svgPath = new SvgPath(this, group, isVisible(attrs), parseTransform(attrs.get("transform")), path, fillPaint, strokePaint);
        if(fill != null && fill.startsWith("url(")) {
            addPaintRef(svgPath, fill, false, strokeWidth);
        }
        if(stroke != null && stroke.startsWith("url(")) {
            addPaintRef(svgPath, stroke, true, strokeWidth);
        }
        return svgPath;
    }

    // value is "url(#id)", possibly followed by a fallback, which is ignored
    private void addPaintRef(SvgPath path, String value, boolean stroke, float strokeWidth) {
        int close = value.indexOf(')');
        if(close < 0) return;
        String id = value.substring(4, close).trim();
        PaintRef ref = new PaintRef();
        ref.path = path;
        ref.id = id.startsWith("#") ? id.substring(1) : id;
        ref.stroke = stroke;
        ref.strokeWidth = strokeWidth;
        paintRefs.add(ref);
    }

    /**
     * Reads a gradient and its stops up to its end tag. The coordinates are taken as user space
     * numbers; the paint is built once the whole file is read.
     */
    private PaintServer createGradient(XmlPullParser parser, SvgGroup group, String name, HashMap<String, String> attrs) throws XmlPullParserException, IOException {
        PaintServer server;
        if(name.equals("linearGradient")) {
            SvgLinearGradient linear = new SvgLinearGradient(this, group);
            linear.x1 = parseNumber(attrs.get("x1"), 0);
            linear.y1 = parseNumber(attrs.get("y1"), 0);
            linear.x2 = parseNumber(attrs.get("x2"), 0);
            linear.y2 = parseNumber(attrs.get("y2"), 0);
            server = linear;
        } else {
            SvgRadialGradient radial = new SvgRadialGradient(this, group);
            radial.centerX = parseNumber(attrs.get("cx"), 0);
            radial.centerY = parseNumber(attrs.get("cy"), 0);
            radial.radius = parseNumber(attrs.get("r"), 0);
            server = radial;
        }

        String spread = attrs.get("spreadMethod");
        if("reflect".equals(spread)) {
            server.setTileMode(Shader.TileMode.MIRROR);
        } else if("repeat".equals(spread)) {
            server.setTileMode(Shader.TileMode.REPEAT);
        } else {
            server.setTileMode(Shader.TileMode.CLAMP);
        }
        String href = attrs.get("xlink:href");
        if(href != null && href.startsWith("#")) {
            server.setRefId(href);
        }
        if(attrs.containsKey("gradientTransform")) {
            server.setTransform(parseTransform(attrs.get("gradientTransform")));
        }

        int type;
        while((type = parser.next()) != XmlPullParser.END_TAG) {
            if(type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if(type != XmlPullParser.START_TAG) {
                continue;
            }
            if(parser.getName().equals("stop")) {
                HashMap<String, String> stopAttrs = readAttributes(parser);
                // "0.5" or "50%", kept within 0..1; the color is black when missing
                String offset = stopAttrs.get("offset");
                float f = parseNumber(offset, 0);
                if(offset != null && offset.endsWith("%")) f /= 100;
                server.addOffset(Math.max(0, Math.min(1, f)));
                Integer color = stopAttrs.containsKey("stop-color") ? parseColor(stopAttrs.get("stop-color")) : null;
                server.addColor(color != null ? color : Color.BLACK);
            }
            parseChildren(parser, group, new HashMap<String, String>(), false);
        }
        paintServers.add(server);
        return server;
    }

    /**
     * Attributes without a namespace by name, plus xlink:href; the properties in style replace
     * attributes of the same name.
     */
    private static HashMap<String, String> readAttributes(XmlPullParser parser) {
        HashMap<String, String> attrs = new HashMap<>();
        for(int i=0; i<parser.getAttributeCount(); i++) {
            String ns = parser.getAttributeNamespace(i);
            if(ns == null || ns.isEmpty()) {
                attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i).trim());
            }
        }
        String href = parser.getAttributeValue(XLINK_NS, "href");
        if(href != null) {
            attrs.put("xlink:href", href.trim());
        }
        String style = attrs.get("style");
        if(style != null) {
            for(String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if(colon > 0) {
                    attrs.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                }
            }
        }
        return attrs;
    }

    private static HashMap<String, String> inherit(HashMap<String, String> inherited, HashMap<String, String> attrs) {
        HashMap<String, String> style = new HashMap<>(inherited);
        for(String name : INHERITED) {
            if(attrs.containsKey(name)) {
                style.put(name, attrs.get(name));
            }
        }
        return style;
    }

    private static boolean isVisible(HashMap<String, String> attrs) {
        return !"none".equals(attrs.get("display"));
    }

    // #rgb or #rrggbb as an opaque color, null for anything else
    private static Integer parseColor(String s) {
        if(!s.startsWith("#") || (s.length() != 4 && s.length() != 7)) return null;
        int rgb;
        try {
            rgb = Integer.parseInt(s.substring(1), 16);
        } catch (NumberFormatException e) {
            return null;
        }
        if(s.length() == 4) {
            // each digit doubled, e.g. #f80 is #ff8800
            rgb = (rgb & 0xf00) * 0x1100 | (rgb & 0xf0) * 0x110 | (rgb & 0xf) * 0x11;
        }
        return 0xff000000 | rgb;
    }

    // The first number in s, e.g. 8 for "8px"; def when there is none.
    private static float parseNumber(String s, float def) {
        if(s == null) return def;
        NumberReader reader = new NumberReader(s);
        return reader.hasNumber() ? reader.next() : def;
    }

    private static float parseSize(String s, float viewBoxSize) {
        if(s == null || s.endsWith("%")) return viewBoxSize;
        return parseNumber(s, viewBoxSize);
    }

    // All the numbers at the start of s.
    private static float[] parseNumbers(String s) {
        NumberReader reader = new NumberReader(s);
        ArrayList<Float> list = new ArrayList<>();
        while(reader.hasNumber()) {
            list.add(reader.next());
        }
        float[] r = new float[list.size()];
        for(int i=0; i<r.length; i++) {
            r[i] = list.get(i);
        }
        return r;
    }

    /**
     * A list such as "translate(10,20) scale(2)"; as in SVG the last one is applied to the points
     * first. A missing or empty attribute gives null, a function other than matrix, translate,
     * scale and rotate is ignored.
     */
    private static Matrix parseTransform(String s) {
        if(s == null || s.isEmpty()) return null;
        Matrix m = new Matrix();
        int start = 0;
        int open;
        while((open = s.indexOf('(', start)) >= 0) {
            int close = s.indexOf(')', open);
            if(close < 0) break;
            String name = s.substring(start, open).replace(",", "").trim();
            float[] a = parseNumbers(s.substring(open + 1, close));
            if(name.equals("matrix") && a.length == 6) {
                Matrix t = new Matrix();
                t.setValues(new float[]{a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
                m.preConcat(t);
            } else if(name.equals("translate") && a.length > 0) {
                m.preTranslate(a[0], a.length > 1 ? a[1] : 0);
            } else if(name.equals("scale") && a.length > 0) {
                m.preScale(a[0], a.length > 1 ? a[1] : a[0]);
            } else if(name.equals("rotate") && a.length > 0) {
                if(a.length > 2) {
                    m.preRotate(a[0], a[1], a[2]);
                } else {
                    m.preRotate(a[0]);
                }
            }
            start = close + 1;
        }
        return m;
    }

    /**
     * Path data with M, L, H, V, C, S, Q, T and Z, absolute (upper case) and relative (lower case).
     * As in SVG, drawing stops at the first error, e.g. a missing number or another command such
     * as A, and what came before is kept.
     */
    private static android.graphics.Path parsePathData(String d) {
        android.graphics.Path path = new android.graphics.Path();
        NumberReader r = new NumberReader(d);
        float x = 0, y = 0;
        // start of the current subpath, where Z returns to
        float startX = 0, startY = 0;
        // last control point of C/S or Q/T, reflected by S or T
        float ctrlX = 0, ctrlY = 0;
        char command = 0;
        char previous = 0;
        try {
            while(true) {
                r.skipSeparators();
                if(r.atEnd()) break;
                char c = r.peek();
                if(Character.isLetter(c)) {
                    command = c;
                    r.pos++;
                } else if(command == 0 || command == 'Z' || command == 'z') {
                    // numbers with no command before them
                    break;
                }
                // Without a new letter the command repeats, e.g. "L1,2 3,4" is two lines.
                float ox = Character.isLowerCase(command) ? x : 0;
                float oy = Character.isLowerCase(command) ? y : 0;
                char op = Character.toUpperCase(command);
                float x1, y1, x2, y2;
                switch(op) {
                    case 'M':
                        x = ox + r.next();
                        y = oy + r.next();
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                        // pairs after a moveto are lines
                        command = command == 'm' ? 'l' : 'L';
                        break;
                    case 'L':
                        x = ox + r.next();
                        y = oy + r.next();
                        path.lineTo(x, y);
                        break;
                    case 'H':
                        x = ox + r.next();
                        path.lineTo(x, y);
                        break;
                    case 'V':
                        y = oy + r.next();
                        path.lineTo(x, y);
                        break;
                    case 'C':
                    case 'S':
                        if(op == 'C') {
                            x1 = ox + r.next();
                            y1 = oy + r.next();
                        } else if(previous == 'C' || previous == 'S') {
                            x1 = 2 * x - ctrlX;
                            y1 = 2 * y - ctrlY;
                        } else {
                            x1 = x;
                            y1 = y;
                        }
                        x2 = ox + r.next();
                        y2 = oy + r.next();
                        float cx = ox + r.next();
                        float cy = oy + r.next();
                        path.cubicTo(x1, y1, x2, y2, cx, cy);
                        ctrlX = x2;
                        ctrlY = y2;
                        x = cx;
                        y = cy;
                        break;
                    case 'Q':
                    case 'T':
                        if(op == 'Q') {
                            x1 = ox + r.next();
                            y1 = oy + r.next();
                        } else if(previous == 'Q' || previous == 'T') {
                            x1 = 2 * x - ctrlX;
                            y1 = 2 * y - ctrlY;
                        } else {
                            x1 = x;
                            y1 = y;
                        }
                        float qx = ox + r.next();
                        float qy = oy + r.next();
                        path.quadTo(x1, y1, qx, qy);
                        ctrlX = x1;
                        ctrlY = y1;
                        x = qx;
                        y = qy;
                        break;
                    case 'Z':
                        path.close();
                        x = startX;
                        y = startY;
                        break;
                    default:
                        return path;
                }
                previous = op;
            }
        } catch (NumberFormatException e) {
            // a command without all its numbers
        }
        return path;
    }

    /**
     * Reads numbers as SVG writes them: separated by spaces or commas, or only by a sign or a
     * second dot, e.g. "1.5-2e1,.5" is 1.5, -20 and 0.5.
     */
    private static class NumberReader {
        private final String s;
        int pos;

        NumberReader(String s) {
            this.s = s;
        }

        void skipSeparators() {
            while(pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
                pos++;
            }
        }

        boolean atEnd() {
            return pos >= s.length();
        }

        char peek() {
            return s.charAt(pos);
        }

        boolean hasNumber() {
            skipSeparators();
            if(atEnd()) return false;
            char c = peek();
            return c == '+' || c == '-' || c == '.' || (c >= '0' && c <= '9');
        }

        // throws NumberFormatException when there is no number here
        float next() {
            skipSeparators();
            int start = pos;
            if(pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) pos++;
            skipDigits();
            if(pos < s.length() && s.charAt(pos) == '.') {
                pos++;
                skipDigits();
            }
            // an exponent only when digits follow, so "2e" leaves the e alone
            if(pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                int e = pos + 1;
                if(e < s.length() && (s.charAt(e) == '+' || s.charAt(e) == '-')) e++;
                if(e < s.length() && Character.isDigit(s.charAt(e))) {
                    pos = e;
                    skipDigits();
                }
            }
            return Float.parseFloat(s.substring(start, pos));
        }

        private void skipDigits() {
            while(pos < s.length() && s.charAt(pos) >= '0' && s.charAt(pos) <= '9') {
                pos++;
            }
        }
    }
}
