/*
 * Image view that can draw a small black ring over its picture at a chosen point. setXy stores the
 * point and a show flag and asks for a redraw. onDraw paints the image first and then, when the
 * flag is set, a stroked circle of radius 10 centred on that point.
 */
package cn.daltetor.light.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorImageView extends ImageView {
	private float x;
	private float y;
	private boolean drawed;
	private Paint mCenterPaint;

	public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		x = 0;
		y = 0;
		drawed = false;
		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setColor(0xff000000);
		mCenterPaint.setStrokeWidth(3.0f);
		mCenterPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawed) {
			canvas.drawCircle(x, y, 10, mCenterPaint);
		}

	}

	public void setXy(float x, float y, boolean draw, int color) {
		this.x = x;
		this.y = y;
		this.drawed = draw;
		invalidate();
	}
}
