/*
 * Image view that keeps its context and a crosshair view given through setCrossHair; touch events
 * go straight to ImageView's handling.
 */
package cn.daltetor.light.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

public class RingColorView extends ImageView{
	ImageView mCrosshair;
	Context mContext; 
	public RingColorView(Context context){
		super(context);
		this.mContext=context;
	}
	void setCrossHair(ImageView ch){
		mCrosshair = ch;		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
