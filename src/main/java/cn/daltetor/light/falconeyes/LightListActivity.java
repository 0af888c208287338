/*
 * Shows the lights the application knows about and lets the user switch power, brightness, colour
 * temperature and names for one light or for all, start a network scan, run Wi-Fi smart config,
 * and keep scene groups on five buttons. onCreate registers a broadcast receiver, binds the shared
 * light list to the adapter, starts the multi-channel socket manager and then a scan. Socket and
 * light broadcasts refresh the rows. Dialogs report back through onActivityResult, keyed by the
 * request codes declared below. The selected scene button sits in mCurrentGroup: a long press
 * loads its stored data, and save or delete go through a yes/no dialog first.
 */
package cn.daltetor.light.falconeyes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.daltetor.light.comm.AskYesNoDialog;
import cn.daltetor.light.comm.InputDialog;
import cn.daltetor.light.comm.Utils;
import cn.daltetor.light.comm.WifiUtils;
import cn.daltetor.light.model.Light;
import cn.daltetor.light.socket.MultiChannelSocketManager;
import cn.daltetor.light.socket.SocketClient;

import com.renrolor.util.XlwDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LightListActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,View.OnLongClickListener,CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes given to dialogs and system settings and matched in onActivityResult. They
	 * must differ from each other and from R.id.setting, which the password dialog also uses as a
	 * request code.
	 */
	static final int WifiSettingActivity = 3210;
	static final int InputCctActivity = 3211;
	static final int InputBtActivity = 3212;
	static final int InputNameActivity = 3213;
	static final int AskSaveGroup = 3214;
	static final int AskDeleteGroup = 3215;
	/**
	 * Resolved once in onCreate. Red marks a group with saved data or a light that is not
	 * connected, blue marks the selected group, and black is used otherwise.
	 */
	int redColor;
	int blackColor;
	int blueColor;
	private ArrayList<Light> listData = null;
    private LightAdapter listAdapter = null;
    private ListView listView = null;
	private MultiChannelSocketManager mMultiSocketManager;
	private boolean mIsSmartConfiging =false;
	private String mWifiName;
	private String mWifiPassword;
	private boolean mIsScaning=false;
	CheckBox mAllPower;
	CheckBox mAllSelect;
	/**
	 * While true, onCheckedChanged ignores checkbox changes, so state that the code sets itself is
	 * not sent to the lights as a user command.
	 */
	boolean isRecving;
	LightReceiver mLightReceiver=null;
	Button mCurrentGroup; //当前场景按钮
	/**
	 * The light whose brightness, colour temperature or name dialog is open; onActivityResult
	 * applies the entered value to it.
	 */
	Light mCurrentLight;
	Button groupA;
	Button groupB;
	Button groupC;
	Button groupD;
	Button groupE;
	boolean mIsStart=false;//已经开启socket manager
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays true until the end of onCreate, so the setChecked calls on the two header
		// checkboxes below do not reach the command branch of onCheckedChanged.
		isRecving=true;
		mLightReceiver=null;
		setContentView(R.layout.light_list);
		mDevId=(TextView)findViewById(R.id.devId);
		mSocketManager=LightApplication.getMultiChannelManager();
		initLightBroadcast();
		createList();
		mSocketManager=LightApplication.getMultiChannelManager();
    	mMultiSocketManager=(MultiChannelSocketManager)mSocketManager;
		mLightManager=mSocketManager.getLightManager();
        ImageView btn= (ImageView)findViewById(R.id.setting);
        btn.setOnLongClickListener(this);
        btn= (ImageView)findViewById(R.id.wifiFlag);
        btn.setOnLongClickListener(this);
        redColor=Utils.getTextColor(this, R.color.red);
        blackColor=Utils.getTextColor(this, R.color.black);
        blueColor=Utils.getTextColor(this, R.color.blue);
        mAllPower=(CheckBox)findViewById(R.id.lightPower);
		mAllPower.setChecked(true);
		mAllPower.setOnCheckedChangeListener(this);
		mAllSelect=(CheckBox)findViewById(R.id.selectAll);
		mAllSelect.setChecked(false);
		mAllSelect.setOnCheckedChangeListener(this);
		initGroupData();
        setTitle();
        // The first scan also starts the socket manager, because mIsStart is still false here.
        onScan(null);
		isRecving=false;
	}
	/**
	 * The header's first line shows the smart-config status if it is running, otherwise "group "
	 * plus the selected button's text, otherwise nothing. The current SSID goes on the second
	 * line, so with group A selected it reads "group A" above the network name.
	 */
	void setTitle(){
        String configing="";
        if(mIsSmartConfiging){
        	configing=getString(R.string.smartConfiging);
        }else if(mCurrentGroup!=null){
        	configing="group "+mCurrentGroup.getText();
        }
        String name=WifiUtils.getCurrentWifiSsid(this);
        mDevId.setText(configing+"\n"+name);
	}
	public void onChangeName(View view){
	}
	/**
	 * The manager is started only once, guarded by mIsStart; every later call only repeats the
	 * scan.
	 */
	public void onScan(View view){
    	Utils.showMessage(this, R.string.scanning);
    	if(!mIsStart){
        	mMultiSocketManager.start(null, 0);
        	try {
				// Gives the manager, which has just been started, 100 ms before the first scan
				// request. An interrupt is only logged, and the code goes on.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	mIsStart=true;
    	}
       	mSocketManager.startXlwScan();
		
	}
   /**
    * Acts as a toggle. A running smart config is stopped; otherwise the user is asked for the
    * Wi-Fi password, at most 64 characters. The field is prefilled from the last entry or from the
    * config stored under "leds-" plus the SSID, and the answer comes back in onActivityResult with
    * request code R.id.setting.
    */
   public void onSetting(View view){
    	if(mIsSmartConfiging){
    		XlwDevice.getInstance().SmartConfigStop();
    		mIsSmartConfiging=false;
    		setTitle();
    	}else{
   		   	mWifiName=WifiUtils.getCurrentWifiSsid(this);
   		   	String tmp=getString(R.string.input_wifi_password,mWifiName);
	    	if(mWifiPassword==null || mWifiPassword.equals("")){
	    		mWifiPassword=  Utils.getStringConfig(this, "leds-"+mWifiName, "");
	    	}
	    	InputDialog.inputPassword(this, R.id.setting, tmp, mWifiPassword,64); 
    	}
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in initLightBroadcast and empties the manager's light list.
		this.unregisterReceiver(mLightReceiver);
		mLightManager.clearList();
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	void createList(){
		// The adapter shares the application's light list, so changes to its Light objects show up
		// after notifyDataSetChanged. SimpleAdapter binds only the "brightness" key; getView fills
		// in every other field.
		listData = LightApplication.getMultiLightManager().getLights();
		listAdapter=new LightAdapter(this,listData,R.layout.light_item,new String[]{"brightness"},new int[]{R.id.bright});
        listView= (ListView)findViewById(R.id.listView1);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is passed to the control screen as a text argument.
		Utils.startActivity(this, LightCtrlActivity.class, Integer.toString(position));
	}
	/**
	 * Row views carry their Light as a tag, and the control screen finds the light again by its
	 * MAC address.
	 */
	public void onLightClick(View view){
		Light light=(Light)view.getTag();
		if(light!=null){
			Utils.startActivity(this, MultiLightCtrlActivity.class,light.getMacAddr());
		}
	}
	/**
	 * Opens the 0 to 100 dialog only for a light that is connected and switched on. For a light
	 * that is off, nothing happens and no message is shown.
	 */
	public void onChangeBt(View view){
		Light light=(Light)view.getTag();
		if(light!=null){
			if(!mMultiSocketManager.isConnected(light)){
				Utils.showMessage(this, R.string.pleaseConnectLight);
			}else if(light.isPower()){
				mCurrentLight=light;
				InputDialog.show(this,InputBtActivity,R.string.input_light_bt, light.getBrightness(),0,100);
			}
		}
	}
	/**
	 * Colour temperature can be set only on a light that is switched on and not single-colour,
	 * within the range given by LightCtrlActivity's constants.
	 */
	public void onChangeCct(View view){
		Light light=(Light)view.getTag();
		if(light!=null){
			if(! mMultiSocketManager.isConnected(light)){
				Utils.showMessage(this, R.string.pleaseConnectLight);
			}else if(!light.isSingleColor()&& light.isPower()){
				mCurrentLight=light;
				String title=getString(R.string.input_light_cct,LightCtrlActivity.minCctValue,LightCtrlActivity.maxCctValue);
				InputDialog.show(this,InputCctActivity,title, light.getKcct(),LightCtrlActivity.minCctValue,LightCtrlActivity.maxCctValue);
			}
		}
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The password is stored under "leds-" plus the SSID so the next prompt is prefilled.
		// Smart config then runs with the protocol's scan timeout.
		if (requestCode == R.id.setting) {
			if(resultCode==RESULT_OK){
				String value=data.getStringExtra("value");
				mIsSmartConfiging=true;
				mWifiPassword=value;
				setTitle();
				Utils.saveStringConfig(this, "leds-"+mWifiName, mWifiPassword);
	   			XlwDevice.getInstance().SmartConfigStart(mWifiName, mWifiPassword,LightApplication.getProtocol().mScanTimeout);
			}
		} else 	if (requestCode == WifiSettingActivity) {
			String newAp=WifiUtils.getCurrentWifiSsid(this);
			// Smart config is restarted only if the user switched to a different network in system
			// settings, on that network with the password saved for it.
			if(newAp!=null && !newAp.equals(mWifiName)){
				mWifiName=newAp;
				mWifiPassword=Utils.getStringConfig(this, "leds-"+mWifiName, "");
				mIsSmartConfiging=true;
				XlwDevice.getInstance().SmartConfigStart(mWifiName, mWifiPassword,LightApplication.getProtocol().mScanTimeout);
			}
			setTitle();
		}else if(requestCode == InputCctActivity){
			// A cancelled dialog leaves the light unchanged.
			if(resultCode !=RESULT_OK){
				return;
			}
			try{
				String value=data.getStringExtra("value");
				// If parsing fails (text that is not a number, or a value outside the short
				// range), the empty catch skips the rest, so neither the light nor the rows
				// change.
				mCurrentLight.setKcct(Short.parseShort(value));
				// Sends the new value unless group mode is on and the light is off. In that one
				// case the value is only stored on the Light object.
				if(!(isGroupMode() && !mCurrentLight.isPower())){
					mSocketManager.updateLightState(mCurrentLight);
				}
				onRefreshUI();
			}catch (Exception e){
				
			}
		}else if(requestCode == InputBtActivity){
			if(resultCode !=RESULT_OK){
				return;
			}
			try{
				String value=data.getStringExtra("value");
				// Byte.parseByte takes values up to 127; the dialog limits entry to 0 to 100.
				mCurrentLight.setBrightness(Byte.parseByte(value));
				if(!(isGroupMode() && !mCurrentLight.isPower())){
					mSocketManager.updateLightState(mCurrentLight);
				}
				onRefreshUI();
			}catch (Exception e){
				
			}
		}else if(requestCode == InputNameActivity){
			if(resultCode !=RESULT_OK){
				return;
			}
			String value=data.getStringExtra("value");
			// A name that contains a comma is refused with a message, and the old name stays.
			if(value.indexOf(',')>=0){
				Utils.showMessage(this, R.string.name_no_include_comma);
				return;
			}
			mCurrentLight.setName(value);
			// The name is stored under the light's MAC address as its config key.
			Utils.saveStringConfig(this, mCurrentLight.getMacAddr(), value);
			onRefreshUI();
		}else if(requestCode == AskSaveGroup){
			if(resultCode ==RESULT_OK){
				saveGroup();
			}
		}else if(requestCode == AskDeleteGroup){
			if(resultCode ==RESULT_OK){
				deleteGroup();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The header power box is checked when any light is on. The isRecving guard keeps this change
	 * from being taken as an all-on or all-off command.
	 */
	public void checkAllPower(){
		isRecving=true;
		mAllPower.setChecked(!mLightManager.isAllOff());
		isRecving=false;
	}
	class LightAdapter extends SimpleAdapter{

		public LightAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=super.getView(position, convertView, parent);
			// The Light comes from mLightManager by row position, not from the adapter's data, so
			// the two lists have to stay in the same order.
			Light light=mLightManager.getLight(position);
			CheckBox checkSelect=(CheckBox)view.findViewById(R.id.select);
			// Each checkbox carries its light as a tag, so the shared onCheckedChanged knows which
			// light to act on.
			checkSelect.setOnCheckedChangeListener(LightListActivity.this);
			checkSelect.setTag(light);
			checkSelect.setChecked(light.isSelected());
			
			CheckBox checkPower=(CheckBox)view.findViewById(R.id.aPower);
			checkPower.setOnCheckedChangeListener(LightListActivity.this);
			checkPower.setTag(light);
			checkPower.setChecked(light.isPower());
			
			TextView text=(TextView)view.findViewById(R.id.devId);
			
			checkPower.setEnabled(true);
			if(mMultiSocketManager.isConnected(light)){
				text.setTextColor(blackColor);
				checkPower.setEnabled(true);
			}else{
				text.setTextColor(redColor); //未连接设备 用红色字体
			}
			text.setOnLongClickListener(LightListActivity.this);
			String name=light.getName();
			// A light with no name is shown by its IP address, with the MAC address on a second
			// line.
			if(name==null || name.equals("")){
				name=light.getIp();
			}
			text.setText(name+"\n"+light.getMacAddr());
			text.setTag(light);
			TextView textCt=(TextView)view.findViewById(R.id.ct);
			textCt.setTag(light);
			if(light.isSingleColor()){ 
				textCt.setText("");
			}else{
				// A value of 0 is shown as blank; any other value gets a K suffix, so 5600 is
				// shown as "5600K".
				if(light.getKcct()==0){
					textCt.setText("");
				}else{
					textCt.setText(Short.toString(light.getKcct())+"K");
				}
			}
			TextView textBt=(TextView)view.findViewById(R.id.brightness);
			textBt.setTag(light);
			// Brightness is shown as a percentage, so 80 is shown as "80%".
			textBt.setText(Byte.toString(light.getBrightness())+"%");
			Log.d("getView"," light mac ="+light.getMacAddr()+",power="+light.isPower()+","+light.getName()+",kcct"+light.getKcct()+",bt="+light.getBrightness());
			return view;
		}
	}
	
	/**
	 * Redraws every row and syncs the header power box again. It runs after each broadcast, edit
	 * and group load.
	 */
	public void onRefreshUI() {
		Log.d("list", "Refresh UI");
		listAdapter.notifyDataSetChanged();
		checkAllPower();
	}
	/**
	 * The receiver object is created only once, and the same object is unregistered in onDestroy.
	 */
	public void initLightBroadcast(){
		if(mLightReceiver==null){
			mLightReceiver = new LightReceiver();
		}
		  IntentFilter filter = new IntentFilter();
		  filter.addAction("cn.daltetor.light.DATA_CHANGED");
		  filter.addAction("cn.daltetor.light.CONFIG_CHANGED");
		  filter.addAction("cn.daltetor.socket.STATE_CHANGE");
		  filter.addAction("cn.daltetor.socket.ERROR_STATE");
		  filter.addAction("cn.daltetor.light.STOP_WAIT");
		  this.registerReceiver(mLightReceiver, filter);
	}
	class LightReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			Log.d("List","recv action "+action);
			// A data change only redraws the list. A config change looks the light up by MAC and
			// id (0xFF when no id is sent) and checks its connection again before redrawing.
			if(action.equals("cn.daltetor.light.DATA_CHANGED")){
				onRefreshUI();
			}else  if(action.equals("cn.daltetor.light.CONFIG_CHANGED")){
				byte id=intent.getByteExtra("id", (byte)0xFF);
				String mac=intent.getStringExtra("mac");
				Light light=mLightManager.getLight(mac,id);
				if(light!=null){
					mMultiSocketManager.checkConnect(light);
				}
				onRefreshUI();
			}else  if(action.equals("cn.daltetor.socket.STATE_CHANGE")){
				int state=intent.getIntExtra("state", SocketClient.SOCKET_STATE_DISCONNECT);
				byte id=intent.getByteExtra("id", (byte)0xFF);
				String mac=intent.getStringExtra("mac");
				Light light=mLightManager.getLight(mac,id);
				if(light!=null){
					Log.d("list","recv "+action+" state="+state+",light "+light.getMacAddr()+"isConnect "+mMultiSocketManager.isConnected(light));
					// On a new connection the light's state is queried, so the row shows the
					// device's real values.
					if(state==SocketClient.SOCKET_STATE_CONNECTED){
						mSocketManager.queryLightState(light);
					}
				}
				onRefreshUI();
			}else if(action.equals("cn.daltetor.socket.ERROR_STATE")){
				int error=intent.getIntExtra("error", 0);
				String msg=intent.getStringExtra("message");
				onSocketError(error,msg);
			}else  if(action.equals("cn.daltetor.light.STOP_WAIT")){
				intent.getBooleanExtra("timeout", false);
				int state=intent.getIntExtra("STATE", 0);
				Log.d("list","stop wait "+state);
			}
        }
	}
	public void openSockets(){
		mMultiSocketManager.openSockets();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id=buttonView.getId();
		if(!isRecving){
		Light light=(Light)buttonView.getTag();
				if(id==R.id.aPower){
					mMultiSocketManager.turnOnLight(light, isChecked);
				}else if(id==R.id.selectAll){
					for(int i=0;i<mLightManager.getLights().size();i++){
						mLightManager.getLight(i).setSelected(isChecked);
					}
				}else if(id==R.id.select){
					light.setSelected(isChecked);
				}else if(id==R.id.lightPower){
					mMultiSocketManager.turnOnAllLight(null, isChecked);
				}
				onRefreshUI();
		}
	}
	//初始化是否有场景数据
	public void initGroupData(){
		// Each of the five buttons gets this activity as its click and long-click listener. Its
		// tag records whether the config key "group" plus its text exists, and buttons with stored
		// data are drawn in red. At the end no group is selected, so group mode is off.
		Boolean isHasData;
		groupA=(Button)findViewById(R.id.groupA);
		groupA.setOnLongClickListener(this);
		groupA.setOnClickListener(this);
		isHasData=isHasGroupData("group"+groupA.getText());
		groupA.setTag(isHasData);
		if(isHasData){
			groupA.setTextColor(redColor);
		}
		
		groupB=(Button)findViewById(R.id.groupB);
		groupB.setOnLongClickListener(this);
		groupB.setOnClickListener(this);
		isHasData=isHasGroupData("group"+groupB.getText());
		groupB.setTag(isHasData);
		if(isHasData){
			groupB.setTextColor(redColor);
		}
		groupC=(Button)findViewById(R.id.groupC);
		groupC.setOnLongClickListener(this);
		groupC.setOnClickListener(this);
		isHasData=isHasGroupData("group"+groupC.getText());
		groupC.setTag(isHasData);
		if(isHasData){
			groupC.setTextColor(redColor);
		}
		groupD=(Button)findViewById(R.id.groupD);
		groupD.setOnLongClickListener(this);
		groupD.setOnClickListener(this);
		isHasData=isHasGroupData("group"+groupD.getText());
		groupD.setTag(isHasData);
		if(isHasData){
			groupD.setTextColor(redColor);
		}
		groupE=(Button)findViewById(R.id.groupE);
		groupE.setOnLongClickListener(this);
		groupE.setOnClickListener(this);
		isHasData=isHasGroupData("group"+groupE.getText());
		groupE.setTag(isHasData);
		if(isHasData){
			groupE.setTextColor(redColor);
		}
		mCurrentGroup=null;
	}
	/**
	 * Only checks whether the key exists; a stored empty string still counts as data.
	 */
	public boolean isHasGroupData(String group){
		String tmp=  Utils.getStringConfig(this,group , null);
		return tmp!=null;
	}
	/**
	 * Hands the stored text to the light manager, then sends every light's state to its device and
	 * redraws. Returns false and changes nothing when the key is missing.
	 */
	public boolean loadGroupData(String group) {
		String tmp=  Utils.getStringConfig(this,group , null);
		if(tmp!=null){
			Log.d("list","loadGroup "+group+" data="+tmp);
			mLightManager.loadLightGroup(tmp);
			//更新灯
			for (int i = 0; i < mLightManager.getLightCount(); i++) {
				Light light=mLightManager.getLight(i);
				mSocketManager.updateLightState(light);
			}
			onRefreshUI();
			Utils.showMessage(this,getString(R.string.loadGroupSuccess,group));
			return true;
		}
		return false;
	}
	@Override
	public void onClick(View view) {
		int id=view.getId();
		if(mCurrentGroup!=null){
			Boolean hasDataBoolean= isHasGroupData("group"+mCurrentGroup.getText());
			Log.d("onClick","group"+mCurrentGroup.getText()+" hasData="+hasDataBoolean);
			if(hasDataBoolean){
				mCurrentGroup.setTextColor(redColor);
			}else{
				mCurrentGroup.setTextColor(blackColor);
			}
		}
		switch (id) {
		case R.id.groupA:
			mCurrentGroup=groupA;
			break;
		case R.id.groupB:
			mCurrentGroup=groupB;
			break;
		case R.id.groupC:
			mCurrentGroup=groupC;
			break;
		case R.id.groupD:
			mCurrentGroup=groupD;
			break;
		case R.id.groupE:
			mCurrentGroup=groupE;
			break;
		default:
			break;
		}
		mCurrentGroup.setTextColor(blueColor);
		
	}
	@Override
	public boolean onLongClick(View view) {
		int id=view.getId();
		switch (id) {
		case R.id.groupA:
		case R.id.groupB:
		case R.id.groupC:
		case R.id.groupD:
		case R.id.groupE:
			if(mCurrentGroup!=null){
				Boolean hasDataBoolean= isHasGroupData("group"+mCurrentGroup.getText());
				Log.d("onLongClick","group"+mCurrentGroup.getText()+" hasData="+hasDataBoolean);
				if(hasDataBoolean){
					mCurrentGroup.setTextColor(redColor);
				}else{
					mCurrentGroup.setTextColor(blackColor);
				}
			}
			// Loads before mCurrentGroup is reassigned, after the old button has already been
			// recoloured.
			loadGroupData("group"+((Button)view).getText());
			mCurrentGroup=(Button)view;
			mCurrentGroup.setTextColor(blueColor);
			setTitle();
			break;
		case R.id.setting:
		case R.id.wifiFlag:
			// The SSID is noted before leaving, so onActivityResult can tell whether the user
			// switched networks.
			mWifiName=WifiUtils.getCurrentWifiSsid(this);
			WifiUtils.openWifiSetting(this, WifiSettingActivity);
			break;
		case R.id.devId:
			mCurrentLight=(Light)view.getTag();
		   	InputDialog.show(this,InputNameActivity,R.string.input_light_name,mCurrentLight.getName(),16); 
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * The manager's text form of the current light states is stored under "group" plus the button
	 * text, and the button is marked red. It runs only from the confirm dialog, which onSaveGroup
	 * opens only when a group is selected.
	 */
	public void saveGroup(){
		String group=mLightManager.saveLightGroup();
		Utils.saveStringConfig(this, "group"+mCurrentGroup.getText(), group);
		mCurrentGroup.setTag(true);
		mCurrentGroup.setTextColor(redColor);
		String info=getString(R.string.saveGroupSuccess,mCurrentGroup.getText());
		Utils.showMessage(this, info);
	}
	public void onSaveGroup(View view) {
		if(mCurrentGroup!=null){
			String str=getString(R.string.askSaveGroup,mCurrentGroup.getText());
			AskYesNoDialog.show(this, AskSaveGroup,str);
		}
	}
	/**
	 * Removes the stored key, marks the button as empty, and clears the selection, which ends
	 * group mode.
	 */
	public void deleteGroup(){
		Utils.clearConfig(this, "group"+mCurrentGroup.getText());
		mCurrentGroup.setTag(false);
		mCurrentGroup.setTextColor(blackColor);
		String info=getString(R.string.deleteGroupSuccess,mCurrentGroup.getText());
		Utils.showMessage(this, info);
		mCurrentGroup=null;
	}
	public void onDeleteGroup(View view) {
		if(mCurrentGroup!=null){
			String str=getString(R.string.askDeleteGroup,mCurrentGroup.getText());
			AskYesNoDialog.show(this, AskDeleteGroup,str);
		}
	}
	/**
	 * Group mode decides in onActivityResult whether an edit to a light that is off is sent to it.
	 */
	public boolean isGroupMode(){
		return mCurrentGroup!=null;
	}
	@Override
	public void onBack(View view) {
		LightApplication.finish(this);
		Utils.startActivity(this, Splash.class,"");
	}
	@Override
	public void onBackPressed() {
		onBack(null);
	}
}
