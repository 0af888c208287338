/*
 * Shows a full-screen, title-less splash with two frame animations and waits for the user to
 * choose multi-light or single-light control. If neither is chosen within ten seconds, the Handler
 * runs this Runnable, which opens the multi-light list. Each choice and the back key first remove
 * that pending callback, so the timer cannot open a second screen. Analytics calls are paired on
 * resume and pause.
 */
package cn.daltetor.light.falconeyes;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.daltetor.light.comm.Utils;

import com.umeng.analytics.MobclickAgent;

public class Splash extends Activity implements Runnable {
	private AnimationDrawable animationDrawable;
	private AnimationDrawable menuDrawable;
	private ImageView animationIV;
	private ImageView multiMenu;

	Handler mHandler;
	boolean mNeedStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window feature must be requested before setContentView below, because Android
		// rejects feature requests once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		LightApplication.add(this);
		setContentView(R.layout.main_splash);
		animationIV = (ImageView) findViewById(R.id.banner);
		multiMenu = (ImageView) findViewById(R.id.multi_lights);
		mNeedStart = true;
		mHandler = new Handler();
		// open the multi-light list automatically after 10 seconds
        mHandler.postDelayed(this, 1000 * 10);
	}

	public void onMultiLights(View v) {
		// Cancel the pending timeout first; otherwise it would still fire and open the list a
		// second time.
		mHandler.removeCallbacks(this);
		Utils.startActivity(this, LightListActivity.class, Integer.toString(0));
	}

	public void onSingleLight(View v) {
		mHandler.removeCallbacks(this);
		Utils.startActivity(this, SingleLightCtrlActivity.class, Integer.toString(0));
	}

	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        return true;  
    }  

	public void exec() {
		onMultiLights(null);
	}
	
	public void run() {
		exec();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
        // Started here and stopped in onStop, so both frame animations run only while the splash
        // is visible and restart when it returns.
        animationDrawable  = (AnimationDrawable)animationIV.getDrawable();  
        animationDrawable.start();  
		menuDrawable = (AnimationDrawable) multiMenu.getDrawable();
		menuDrawable.start();
		
		super.onStart();
	}

	public void onAbout(View view) {
		Utils.openUrl(this, "http://www.vendor.example/");
	}
	
	@Override
	protected void onStop() {
        animationDrawable  = (AnimationDrawable) animationIV.getDrawable();  
        animationDrawable.stop();    
		menuDrawable.stop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back removes the timeout and exits the whole application through LightApplication rather
		// than finishing only this screen.
		mHandler.removeCallbacks(this);
		LightApplication.AppExit();
	}

}
