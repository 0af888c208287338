/*
 * Draws GridColor into a bitmap with native graphics and taps it with ACTION_UP events, checking
 * the 4x4 swatch layout, touch selection and editing of the colour list. measure(0, 0) passes
 * UNSPECIFIED specs, so the view picks its own size, and the 165-pixel bitmap covers the grid the
 * test samples.
 */
package cn.daltetor.light.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridColorTest {
	GridColor mGrid = new GridColor(RuntimeEnvironment.getApplication(), null);

	int[] colors() {
		int[] colors = new int[16];
		for (int i = 0; i < 16; i++) {
			// i * 0x0f0f0f gives 16 distinct opaque greys, from 000000 up to e1e1e1 for i = 15.
			colors[i] = 0xff000000 | (i * 0x0f0f0f);
		}
		return colors;
	}

	void tap(float x, float y) {
		mGrid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void drawsSixteenSwatchesAndATouchSelectsOne() {
		int[] colors = colors();
		mGrid.setColors(colors);
		mGrid.measure(0, 0);
		mGrid.layout(0, 0, mGrid.getMeasuredWidth(), mGrid.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(165, 165, Bitmap.Config.ARGB_8888);
		mGrid.draw(new Canvas(bitmap));
		for (int i = 0; i < 16; i++) {
			// The sample point implies a 5-pixel margin and a 40-pixel cell pitch; for i = 6 the
			// column is 2 and the row is 1, so the point is (102, 62).
			assertEquals(colors[i], bitmap.getPixel(5 + (i % 4) * 40 + 17, 5 + (i / 4) * 40 + 17));
		}
		// Each entry is x, y and the expected index; (0, 85) lands in row 2, column 0, which is
		// index 8. Points on the outer edge (x or y of 0) still select the cell next to them.
		int[][] taps = { { 45, 5, 1 }, { 5, 45, 4 }, { 125, 125, 15 }, { 45, 0, 1 }, { 0, 85, 8 } };
		for (int[] tap : taps) {
			tap(tap[0], tap[1]);
			assertEquals(tap[2], mGrid.getSelectPosition());
			assertEquals(colors[tap[2]], mGrid.getSelectedColor());
		}
	}

	@Test
	public void setAddAndDeleteColours() {
		mGrid.setColors(new int[16]);
		mGrid.incColor(1);
		mGrid.incColor(2);
		mGrid.incColor(3);
		// Selects cell 1, which holds 2 after incColor filled cells 0 to 2 with 1, 2 and 3. After
		// setSelectedColor sets 9 there, deleteColor removes it, shifts 3 left and fills the end
		// with 0.
		tap(45, 5);
		mGrid.setSelectedColor(9);
		mGrid.deleteColor();
		assertArrayEquals(new int[] { 1, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, mGrid.getColors());
		// A tap left of the grid must leave nothing that deleteColor can remove, so the list is
		// unchanged.
		tap(-50, 5);
		mGrid.deleteColor();
		assertArrayEquals(new int[] { 1, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, mGrid.getColors());
		tap(125, 125);
		mGrid.incColor(5);
		// With cell 15 selected, the test expects incColor to write 5 into cell 15 and move the
		// selection to 0.
		assertEquals(0, mGrid.getSelectPosition());
		assertEquals(5, mGrid.getColors()[15]);
	}
}
