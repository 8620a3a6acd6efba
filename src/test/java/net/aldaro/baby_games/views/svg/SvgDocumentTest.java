/*
 * Tests SvgDocument's parsing of SVG text into groups and paths with transforms, path commands and
 * paints, and SvgDrawable's drawing, recolouring and hit testing. The parse helper wraps its text
 * in an svg root, so callers pass the rest of the start tag, its closing '>' and the children.
 */
package net.aldaro.baby_games.views.svg;

import static org.junit.Assert.*;

import android.graphics.*;

import java.io.ByteArrayInputStream;
import java.util.List;

import net.aldaro.baby_games.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgDocumentTest {
	private static SvgDocument parse(String rest) throws Exception {
		SvgDocument doc = new SvgDocument();
		doc.parse(new ByteArrayInputStream(("<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink' " + rest + "</svg>").getBytes()));
		return doc;
	}

	/**
	 * Android's bounds take in the control points of curves, which is why the curve assertions
	 * below reach y -10 and 10.
	 */
	private static RectF bounds(SvgElement path) {
		RectF r = new RectF();
		((SvgPath) path).getPath().computeBounds(r, true);
		return r;
	}

	private static Bitmap draw(SvgDrawable d, int w, int h) {
		d.setBounds(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		return b;
	}

	@Test
	public void readsPathDataAndTransforms() throws Exception {
		SvgDocument doc = parse("viewBox='0 0 200 80'><g transform='translate(10,20) rotate(90) scale(2)'><g transform='matrix(0,1,-1,0,5,6)'>"
				+ "<path d='M10,10 l5-5 h.5 v1e1 Z'/><path d='M1.5-2e1,.5 3'/><path d='M0,0 C0,10 10,10 10,0 S20,0 20,0'/>"
				+ "<path d='m0,0 q5,10 10,0 t10,0'/><path d='M0,0 L10,10 A5,5 0 0 1 30,30'/></g></g>");
		assertArrayEquals(new float[] {200, 80}, new float[] {doc.width, doc.height}, 0);
		SvgGroup outer = (SvgGroup) doc.getChildren().get(0), inner = (SvgGroup) outer.getChildren().get(0);
		// Trace: (1,0) through scale(2), rotate(90), translate(10,20), applied right to left, goes
		// to (2,0), (0,2), (10,22); matrix(0,1,-1,0,5,6) sends (1,0) to (0+0+5, 1+0+6) = (5,7).
		float[] p = {1, 0, 1, 0};
		outer.getTransform().mapPoints(p, 0, p, 0, 1);
		inner.getTransform().mapPoints(p, 2, p, 2, 1);
		assertArrayEquals(new float[] {10, 22, 5, 7}, p, 1e-4f);
		List<SvgElement> paths = inner.getChildren();
		// M10,10 l5-5 h.5 v1e1 visits (10,10), (15,5), (15.5,5), (15.5,15): numbers may run
		// together and use exponents.
		assertEquals(new RectF(10, 5, 15.5f, 15), bounds(paths.get(0)));
		assertEquals(new RectF(.5f, -20, 1.5f, 3), bounds(paths.get(1)));
		// S and T reflect the previous control point, to (10,-10) and (15,-10)
		assertEquals(new RectF(0, -10, 20, 10), bounds(paths.get(2)));
		assertEquals(new RectF(0, -10, 20, 10), bounds(paths.get(3)));
		assertEquals(new RectF(0, 0, 10, 10), bounds(paths.get(4))); // stops at the arc
	}

	@Test
	public void readsPaintsFromAttributesStyleAndGradients() throws Exception {
		SvgDocument doc = parse("width='100px' height='50%' viewBox='0 0 200 80'><g fill='#f80' stroke='#123456' stroke-width='3'>"
				+ "<path d='M0,0h1'/><path d='M0,0h1' style='fill:none; stroke-width:5' display='none'/>"
				+ "<path d='M0,0h1' fill='url(#b)'/></g><defs>"
				+ "<linearGradient id='a'><stop offset='0' stop-color='#f00'/><stop offset='100%' stop-color='#00f'/></linearGradient>"
				+ "<linearGradient id='b' xlink:href='#a' x2='10'/></defs>");
		// The px width is taken as it is, while the percentage height falls back to the viewBox's
		// 80.
		assertArrayEquals(new float[] {100, 80}, new float[] {doc.width, doc.height}, 0);
		List<SvgElement> g = ((SvgGroup) doc.getChildren().get(0)).getChildren();
		SvgPath inherits = (SvgPath) g.get(0), styled = (SvgPath) g.get(1), gradient = (SvgPath) g.get(2);
		assertEquals(0xffff8800, inherits.fillPaint.getColor());
		assertEquals(0xff123456, inherits.strokePaint.getColor());
		assertEquals(3, inherits.strokePaint.getStrokeWidth(), 0);
		// The style attribute's fill:none and stroke-width:5 win over the group's fill and width
		// 3; display='none' hides the path but keeps it in the tree.
		assertNull(styled.fillPaint);
		assertEquals(5, styled.strokePaint.getStrokeWidth(), 0);
		assertFalse(styled.isVisible());
		// The fill names b before the defs that declare it, so a reference may come before its
		// definition.
		assertTrue(gradient.fillPaint.getShader() instanceof LinearGradient); // b has a's stops
	}

	@Test
	public void drawableStretchesRecoloursAndShades() {
		// the ball: a white disc of radius 240 amid 600x600, outlined black 8 wide
		SvgDrawable ball = SvgDrawable.create(RuntimeEnvironment.getApplication(), R.raw.ball);
		// Stretching 600x600 to 200x100 scales x by 1/3 and y by 1/6: the centre (300,300) lands
		// at (100,50), the radius 240 at 80 across and 40 down.
		Bitmap b = draw(ball, 200, 100);
		assertEquals(Color.WHITE, b.getPixel(25, 50)); // disc from x 20 to 180,
		assertEquals(Color.TRANSPARENT, b.getPixel(100, 3)); // y 10 to 90
		// Fill's hit test
		assertEquals(0, ball.setElementColorAt(30, 30, Color.RED)); // outside the disc
		// Hit-test coordinates are in document units, not bitmap pixels: (300,300) is the disc's
		// centre. A repeat with the same colour returns 1 instead of 2.
		assertEquals(2, ball.setElementColorAt(300, 300, Color.RED));
		assertEquals(1, ball.setElementColorAt(300, 300, Color.RED));
		assertEquals(Color.RED, draw(ball, 200, 100).getPixel(100, 50));
		// Shadows' override colour, fill and outline
		ball.setOverrideColor(Color.BLUE);
		b = draw(ball, 600, 600);
		assertEquals(Color.BLUE, b.getPixel(300, 300));
		assertEquals(Color.BLUE, b.getPixel(60, 300));
		// Memory's emboss: a darker copy 2 up-left, a lighter one 2 down-right
		ball.setShadowEnabled(true);
		ball.setShadowColor(Color.GRAY);
		b = draw(ball, 600, 600);
		assertEquals(Color.GRAY, b.getPixel(300, 300));
		// The outline spans x 56 to 64 and 536 to 544; shifted 2 outward, the darker copy covers
		// 54 and the lighter one 545.
		assertTrue(Color.red(b.getPixel(54, 300)) < 0x44 && Color.red(b.getPixel(545, 300)) > 0xcc);
	}

	@Test
	public void tapsHitPathsWhereTheyAreDrawn() throws Exception {
		SvgDrawable d = new SvgDrawable(RuntimeEnvironment.getApplication(), "none.svg");
		// The private document field is set by reflection to a parsed square, so hit testing runs
		// without loading the file.
		ReflectionHelpers.setField(d, "document", parse("viewBox='0 0 100 100'><path d='M0,0h10v10h-10Z' transform='translate(50,50)'/>"));
		// The transform moves the square to 50..60, so (5,5), inside its untransformed outline,
		// misses and (55,55) hits.
		assertEquals(0, d.setElementColorAt(5, 5, Color.RED));
		assertEquals(2, d.setElementColorAt(55, 55, Color.RED));
	}
}
