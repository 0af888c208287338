/*
 * Sixteen-colour palette drawn as a 4x4 grid inside a fixed 165x165 white frame, with one swatch
 * marked as selected. Lifting a finger picks the swatch index from the touch position. The other
 * methods then read, overwrite, append at or delete the colour at that index and redraw. The array
 * is held by reference, so setColors and getColors share it with the caller.
 */
package cn.daltetor.light.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GridColor extends View {
	private int[] mColors = new int[16];
	private int select = 0;
	private int width = 165;
	private int height = 165;

	public GridColor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(0, 0);
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xffffffff);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3.0f);
		canvas.drawRect(0, 0, this.width, this.height, mPaint);
		canvas.translate(5, 5);
		// 4x4 grid of swatches, 34px each with a 40px pitch
		for (int i = 0; i < mColors.length; i++) {
			Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(mColors[i]);
			mCenterPaint.setStrokeWidth(10.0f);
			mCenterPaint.setStyle(Paint.Style.FILL);
			// Index i maps to column i%4 and row i/4. The grid starts 5px in from the frame, so
			// the last swatch ends at 5+120+34=159, inside 165.
			float xp = (i % 4) * 40;
			float yp = (i / 4) * 40;
			canvas.drawRect(xp, yp, xp + 34, yp + 34, mCenterPaint);
			if (select >= 0 && select <= this.mColors.length
					&& select == i) {
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setColor(0xffff0000);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(2.0f);
				canvas.drawRect(xp - 2, yp - 2, xp + 36, yp + 36, p);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored and the size is always 165x165.
		this.setMeasuredDimension(this.width, this.height);
	}

	public int[] getColors() {
		return this.mColors;
	}

	public void setColors(int[] colors) {
		this.mColors = colors;
		this.invalidate();
	}

	public int getSelectedColor() {
		if (this.select < 0 || this.select >= this.mColors.length) {
			return 0;
		}
		return this.mColors[this.select];
	}
	
	public int getSelectPosition(){
		return this.select;
	}

	public void setSelectedColor(int color) {
		if (this.select < 0 || this.select >= this.mColors.length) {
			throw new IllegalArgumentException();
		}
		this.mColors[this.select] = color;
		this.invalidate();
	}

	public void deleteColor() {
		// A touch left of or above the grid selects no swatch; nothing is deleted then.
		if (this.select < 0) {
			return;
		}
		// Shifts the later colours one slot left and zeroes the last; with select 2, [a,b,c,d,...]
		// becomes [a,b,d,...,0].
		for (int i = this.select; i < this.mColors.length - 1; i++) {
			this.mColors[i] = this.mColors[i + 1];
		}
		this.mColors[this.mColors.length - 1] = 0;
		this.invalidate();
	}

	public void incColor(int color) {
		if (this.select < 0 || this.select >= this.mColors.length) {
			this.select = 0;
		}
		// Writes at the current slot and moves on, wrapping after the last: with select 15 the
		// colour goes to slot 15 and select becomes 0.
		this.mColors[this.select] = color;
		this.select++;
		if (this.select < 0 || this.select >= this.mColors.length) {
			this.select = 0;
		}
		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			// Touch coordinates become 1-based column and row numbers. For x=50, y=90 this gives
			// xx=2 and yy=3, and 4*3-(4-2)-1 selects index 9, which is column 1 of row 2.
			double xx = Math.ceil(x / 40);
			double yy = Math.ceil(y / 40);
			if (xx == 0) {
				this.select = (int) (yy - 1) * 4;
			} else if (yy == 0) {
				this.select = (int) (xx - 1);
			} else {
				this.select = (int) (4 * yy - (4 - xx) - 1);
			}
			this.invalidate();
		}
		return true;
	}
}
