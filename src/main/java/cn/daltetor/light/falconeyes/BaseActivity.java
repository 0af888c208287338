/*
 * Base for the app's screens: it registers each with LightApplication's activity stack on creation
 * and routes both the back key and onBack through that stack to close the screen.
 */
package cn.daltetor.light.falconeyes;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.daltetor.light.comm.BaseLightActivity;

public class BaseActivity extends BaseLightActivity {

	protected TextView mDevId;
	
	public void onBack(View view) {
		LightApplication.finish(this);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LightApplication.add(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onBackPressed() {
		onBack(null);
	}
}
