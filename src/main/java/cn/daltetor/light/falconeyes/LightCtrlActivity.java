/*
 * Android screen that controls one light's power, brightness and colour temperature. The light is
 * fetched by position from a socket manager picked by an intent extra. Each user change is written
 * into the shared Light model and sent with updateLightState or turnOnLight. Touches on a ring
 * image become a temperature by horizontal position. A broadcast receiver relays data, config,
 * socket-state and error intents, and data changes reload the controls. While the controls are
 * filled from the model, isRecving stays true so the listeners fired by that refill send nothing
 * back.
 */
package cn.daltetor.light.falconeyes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.daltetor.light.comm.InputDialog;
import cn.daltetor.light.comm.WifiUtils;
import cn.daltetor.light.model.Light;
import cn.daltetor.light.socket.SocketClient;
import cn.daltetor.light.widget.ColorImageView;

public class LightCtrlActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Public constant naming a mode; nothing in this class reads it.
	 */
	public static String singleMode = "singleMode";
	private ColorImageView mCctPicker;
	SeekBar brightBar;
	TextView brightText;
	TextView cctText;
	CheckBox mPower;
	Button mCctButton;
	TextView textRgb;
	int mCctColor;
	Light mLight;
	protected int mPos;
	String mWifiName;
	private Bitmap mBmpCct = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mUnit = 0 ;
	private int mLeft = 0 ;
	/**
	 * Number of steps the ring is split into; the pixel size of one step is the view height
	 * divided by this.
	 */
	public final static short unitCount= 80;
	/**
	 * Kelvin added per step; onCreate replaces 50 with 62 so that 80 steps span 3000 to 7960.
	 */
	public short cctUnit = 50;
	public static final short minCctValue = 3000 ;

	public static final short maxCctValue =8000 ;

	LightReceiver mLightReceiver = null ;
	/**
	 * Temperatures at or below this may snap to the minimum; onCreate raises it to 3124, which is
	 * two steps above 3000.
	 */
	int nearMinValue =3050 ;
    /**
     * Opaque grey drawn around the ring; existsCircle treats pixels of exactly this colour as
     * outside.
     */
    static final int ring_out_border = 0xFB898989;  
	/**
	 * Applies the temperature only while the power box is checked, and sends it only when the
	 * change did not come from a received update.
	 */
	void setCctColor(int bk_res,short cct) {
		if (isPower() ){
			mLight.setKcct(cct);
			showCct(cct);
			if (!isRecving){
				mSocketManager.updateLightState(mLight);
			}
		}
	}
	boolean isPower() {
		return mPower.isChecked() ; 
	}
	
	void setCctRgbColor(int rgb_color, short cct) {
		if (isPower() ) {
			mLight.setKcct(cct);
			showCct(cct);
			if (!isRecving){
				mSocketManager.updateLightState(mLight);
			}
		}
	}

	void setCctColor(int red, int green, int blue) {
		// Packs the channels into an opaque ARGB int; alpha is fixed at 0xFF.
		mCctColor = Color.argb(0xFF, red, green, blue);
	}

	void initUi() {
		cctText = (TextView) findViewById(R.id.cctText);
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/unidream_led.ttf");
		cctText.setTypeface(tf);
		brightText = (TextView) findViewById(R.id.btText);
		brightBar = (SeekBar) findViewById(R.id.brightBar);
		brightBar.setOnSeekBarChangeListener(this);
		mDevId = (TextView) findViewById(R.id.devId);
		textRgb = (TextView)findViewById(R.id.textRgb) ;
		mPower = (CheckBox)findViewById(R.id.lightPower);
		mPower.setOnCheckedChangeListener(this);
		((ImageView) findViewById(R.id.wifiFlag)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LightCtrlActivity.this.finish();
				return true;
			}
		});
		
    	mCctPicker = (ColorImageView)findViewById(R.id.iv_ct );
    	mCctPicker.setOnTouchListener(this) ;
		// Forces the ring bitmap and sizes to be read again on the next touch.
		mIsPickerInit = false ;
	}
	
	
	/**
	 * Spaces the digits for the LED font, so 5500 shows as "5 5 0 0 K " with a trailing space.
	 */
	void showCct(short ct) {
		String ctStr = Short.toString(ct)+"K";
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<ctStr.length(); i++) {
			sb.append(ctStr.charAt(i));
			sb.append(' ');
		}
		cctText.setText(sb);
	}

	/**
	 * Chooses visible panels from the model: a disabled light shows only the placeholder, and a
	 * single-colour light hides the temperature panel. Setting the bar and checkbox fires their
	 * listeners, so callers must hold isRecving true.
	 */
	void loadLight() {
		if (mLight.isDisable()) {
			findViewById(R.id.none_light).setVisibility(View.VISIBLE);			
			findViewById(R.id.light_cct_ctrl).setVisibility(View.GONE);
			findViewById(R.id.light_bt_ctrl).setVisibility(View.GONE);
			mPower.setEnabled(false);
			findViewById(R.id.lightCtrl).setVisibility(View.GONE);
		}
		else {
			mPower.setEnabled(true);
			findViewById(R.id.lightCtrl).setVisibility(View.VISIBLE);
			findViewById(R.id.none_light).setVisibility(View.GONE);
			if(!mLight.isSingleColor()){
				findViewById(R.id.light_cct_ctrl).setVisibility(View.VISIBLE);
				findViewById(R.id.light_bt_ctrl).setVisibility(View.VISIBLE);
			} 
			else {
				findViewById(R.id.light_cct_ctrl).setVisibility(View.GONE);
				findViewById(R.id.light_bt_ctrl).setVisibility(View.VISIBLE);
			}
		}
		brightBar.setProgress(mLight.getBrightness());
		String tmp = Byte.toString(mLight.getBrightness()) + "%";
		brightText.setText(tmp);
		showCct(mLight.getKcct()) ;
		
		mDevId.setText(mLight.getName() + "\n" + mLight.getMacAddr());
		mPower.setChecked(mLight.isPower());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cctUnit = 62 ;
		nearMinValue = 3124 ;
		// Held true through setup so loadLight's setChecked and setProgress calls do not send
		// commands.
		isRecving = true ;
		setContentView(R.layout.light_ctrl);
		initWifiIcon(R.id.wifiFlag);
		initUi();
		mPos = this.getIntent().getIntExtra("light_pos", 0);
		// Defaults to the single-channel manager when the extra is absent.
		boolean isSingleChannel = this.getIntent().getBooleanExtra("single_channel", true);
		if (isSingleChannel){
			mSocketManager = LightApplication.getSingleChannelManager();
		}
		else {
			mSocketManager = LightApplication.getMultiChannelManager();
		}
		mLightManager = mSocketManager.getLightManager();
		mLight = mLightManager.getLight(mPos);
	
		loadLight();
		initLightBroadcast() ;
		isRecving = false ;
	}

	@Override
	public void onDestroy() {
        // Null when onCreate did not reach initLightBroadcast.
        if (mLightReceiver != null)
        	unregisterReceiver(mLightReceiver);

		super.onDestroy();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires on every step of a drag, so each intermediate value is sent; the cast to byte
		// assumes the bar's range fits in a byte.
		if (!isRecving&&isPower() ) {
			String tmp = " " + progress + "% ";
			brightText.setText(tmp);

			mLight.setBrightness((byte) progress);
			mSocketManager.updateLightState(mLight);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isRecving) {
			// When the light is not connected, the checkbox still toggles but the model is left
			// unchanged and no command is sent.
			if (mSocketManager.isConnected(mLight)) {
				mLight.setPower(isChecked);
				if (isChecked){
					findViewById(R.id.none_light).setVisibility(View.GONE);
					findViewById(R.id.light_bt_ctrl).setEnabled(true);
					if(mLight.isSingleColor()){
						findViewById(R.id.light_cct_ctrl).setEnabled(false);
					}else {
						findViewById(R.id.light_cct_ctrl).setEnabled(true);
					}
					brightBar.setEnabled(true);
				} else {
					findViewById(R.id.light_bt_ctrl).setEnabled(false);
					findViewById(R.id.light_cct_ctrl).setEnabled(false);
					brightBar.setEnabled(false);
				}
				mSocketManager.turnOnLight(mLight, isChecked);
			}
		}
	}

	/**
	 * Preset temperatures 3000, 5000, 5500 and 8000 K; they go through the same power check as a
	 * typed value.
	 */
	public void onColor1(View view) {
		setCctColor(R.drawable.circle1, (short) 3000);
	}
	public void onColor2(View view) {
		setCctColor(R.drawable.circle2, (short) 5000);
	}
	public void onColor3(View view) {
		setCctColor(R.drawable.circle3, (short) 5500);
	}
	public void onColor4(View view) {
		setCctColor(R.drawable.circle4,(short) 8000);
	}
	public void setSelectColor() {
	}
	/**
	 * True while the UI is being refilled from the model; listeners check it to avoid echoing
	 * state back to the light.
	 */
	boolean isRecving = true ;
	@Override
	public void onLightDataChanged(Light light) {
		// Re-enables and reloads this screen's own light, whichever light the broadcast named.
		isRecving = true ;
		mLight.setDisable(false);
		loadLight();
		isRecving = false ;
	}
	@Override
    public boolean onTouch(View v, MotionEvent event) {  
    	// Returning false on ACTION_DOWN makes Android stop delivering the rest of that gesture to
    	// this view; with power off every touch is refused.
    	boolean isOK = false; 
    	if (isPower() ) {
    	isOK = true;
    	// Must run before existsCircle, which reads mBmpCct.
    	initRingColor(); 
    	switch (event.getAction()) {  
    	
    	case MotionEvent.ACTION_DOWN:  
    		if (existsCircle(event.getX(), event.getY())) {
    			mCctPicker.setXy(event.getX(), event.getY(), true,0);    		
    		} else {  
    		isOK = false;  
    		} 
    		break;  

    	case MotionEvent.ACTION_MOVE: 
    		if (existsCircle(event.getX(), event.getY())) {
    			DoSelectColor(event.getX(), event.getY(),event.getRawX() , event.getRawY());  
    		} else {  
    		isOK = false;
    		}
    		break;  

    	case MotionEvent.ACTION_UP:
    		if (existsCircle(event.getX(), event.getY())) {
    			DoSelectColor(event.getX(), event.getY(),event.getRawX() , event.getRawY());   
    		} else {  
    		isOK = false; 
    		}
    		break;  
    	}  
    	
    	}  
    	return isOK;  
    	} 
	/**
	 * Uses view coordinates directly as bitmap pixels, so it assumes the image is not scaled. A
	 * hit needs x and y of at least 10, a point inside the bitmap, and a pixel that is neither 0
	 * (fully transparent black) nor the border grey.
	 */
	private boolean existsCircle(float xx, float yy) {
	    boolean isExists = false;
	    
	    	int x = (int)xx ;
	    	int y = (int)yy ;
	        Log.d("ctRing","existsCircle current x="+x+"y="+y+"bm w="+mBmpCct.getWidth()+",h="+mBmpCct.getHeight()) ;
	    	if (x >=10&&y>=10&&x < mBmpCct.getWidth()
	                && y < mBmpCct.getHeight()) {
	            int color = mBmpCct.getPixel(x, y);
	            if (color != 0&&color !=ring_out_border
	            		) {
	                
	                isExists = true;
	            Log.d("cctppp", "cctppp x="+x+",y="+y+"color="+color+"border2="+ring_out_border);
	                
	            }
	    }
	    
	    return isExists;
	}

	/**
	 * Reads the bitmap and view size once, on first touch, after layout has given the view a size.
	 */
	public void initRingColor() {
		if (!mIsPickerInit) {
			mBmpCct = ((BitmapDrawable) mCctPicker.getDrawable())    
        .getBitmap();   
			mHeight = mCctPicker.getHeight();
			mWidth = mCctPicker.getWidth();
			mUnit = mHeight/unitCount ;
			Log.d("ringColor", "bitmpa w=" + mBmpCct.getWidth() + ",h=" + mBmpCct.getHeight() + ",w=" + mWidth + ",h=" + mHeight);
			mIsPickerInit= true ;
		}	
	}

	boolean mIsPickerInit = false ;
	/**
	 * Only the horizontal position counts. Example with a 160 px tall view: mUnit is 2, so xx=100
	 * gives offset 50 and 62*50+3000 = 6100 K. offset 2 gives 3124, which becomes 3000 only when
	 * xx < 12. offset 80 gives 7960, which becomes 8000.
	 */
	public short getRingColor(float xx, float yy) {
		int offset = (int)(xx/mUnit );
        offset = (offset < 0 ? 0 : offset) ;
        offset = (offset >  unitCount ?  unitCount : offset) ;
        short cct = (short) (cctUnit*offset + minCctValue);

        if (cct <= nearMinValue) { 
        	if (xx < 12)
        		cct=minCctValue ;
        } else if (cct >= 7960 ) { 
        	cct =maxCctValue;
        }
        
        return cct;
	}
	private void DoSelectColor( float xx, float yy, float rawX, float rawY) {
		mCctPicker.setXy(xx, yy, true,0);    
		Log.d("ring3","x="+xx+",y="+yy+",rawX="+rawX+",rawY="+rawY) ;
		// The sampled pixel colour is passed on but setCctRgbColor acts only on the temperature.
		int color = mBmpCct.getPixel((int)xx, (int)yy);
		short cct = getRingColor(xx,yy);
		 setCctRgbColor(color, cct) ;
		}  



	public void onChangeName(View view) {
		// R.id.devId serves as the request code that onActivityResult matches.
		InputDialog.show(this, R.id.devId, R.string.input_light_name, mLight.getName(), 16);
	}

	public void onChangeCct(View view) {
		// Checks the model's power state, unlike setCctColor, which checks the checkbox.
		if (mLight.isPower()) {
			InputDialog.show(this, R.id.cctText, getString(R.string.input_light_cct, LightCtrlActivity.minCctValue,
					LightCtrlActivity.maxCctValue), mLight.getKcct(), LightCtrlActivity.minCctValue, LightCtrlActivity.maxCctValue);
		}
	}

	public void onSetting(View view) {
		// Remembers the current network name for comparison in the wifiSetup result.
		mWifiName = WifiUtils.getCurrentWifiSsid(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.id.wifiSetup:
			String name = WifiUtils.getCurrentWifiSsid(this);
			name.equals(mWifiName);
			break;
		case R.id.devId:
			if (resultCode == RESULT_OK) {
				// The dialog returns its text under the "value" extra.
				String value = data.getStringExtra("value");
				mLight.setName(value);
				mDevId.setText(mLight.getName() + "\n" + mLight.getMacAddr());
				saveLight();
			}
			break;
		case R.id.cctText:
			if (resultCode == RESULT_OK) {
				String value = data.getStringExtra("value");
				// parseShort throws on non-numeric text; the value still only applies while the
				// power box is checked.
				setCctColor(R.drawable.circle3, Short.parseShort(value));
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onWifiClick(View view) {
		finish();
	}

	public void saveLight() {
	}
	
	/*
	 * 接收到服务端的消息 更新UI
	 */
	class LightReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.daltetor.light.DATA_CHANGED")) {
				// A missing id defaults to 0xff, which is -1 as a signed byte.
				byte id = intent.getByteExtra("id", (byte)0xff);
				String mac = intent.getStringExtra("mac");
				Light light = mLightManager.getLight(mac, id);
				/*
				 *根据接收到的服务的状态数据，更新UI。
				 */
				onLightDataChanged(light);
			} else if (action.equals("cn.daltetor.light.CONFIG_CHANGED")) {
				byte id = intent.getByteExtra("id", (byte)0xff);
				String mac = intent.getStringExtra("mac");
				Light light = mLightManager.getLight(mac, id);
				/*
				 *根据接收到的服务的状态数据，更新UI。
				 */
				onLightConfigChanged(light);
			} else if (action.equals("cn.daltetor.socket.STATE_CHANGE")) {
				int state = intent.getIntExtra("state", SocketClient.SOCKET_STATE_DISCONNECT);
				/*
				 *根据接收到的Socket的连接状态数据，更新UI。
				 */
				onSocketStateChanged(state);
			} else if (action.equals("cn.daltetor.socket.ERROR_STATE")) {
				int error = intent.getIntExtra("error", 0);
				String msg = intent.getStringExtra("message");
				/*
				 *根据接收到的Socket的错误信息，更新UI。
				 */
				onSocketError(error, msg);
			}
		}
	}
	
	/**
	 * Called from onCreate and paired with the unregister in onDestroy; these four action strings
	 * must match the ones the sender uses.
	 */
	public void initLightBroadcast() {
    	mLightReceiver = new LightReceiver() ;
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.daltetor.light.DATA_CHANGED");
		filter.addAction("cn.daltetor.light.CONFIG_CHANGED");
		filter.addAction("cn.daltetor.socket.STATE_CHANGE");
		filter.addAction("cn.daltetor.socket.ERROR_STATE");
		registerReceiver(mLightReceiver, filter);
	}

}
