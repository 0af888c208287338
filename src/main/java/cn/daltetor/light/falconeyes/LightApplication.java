/*
 * Application object that builds the app's shared networking objects once at process start and
 * exposes them through static getters. onCreate wires two socket managers, single-channel and
 * multi-channel, each to its own LightManager, but both to one shared RuiyinProtocol instance and
 * the same DevCap. It then publishes itself as mInstance and creates the activity stack. The
 * static getters and the activity-stack helpers dereference mInstance, so they work only after
 * onCreate has run.
 */
package cn.daltetor.light.falconeyes;

import android.app.Activity;
import android.app.Application;

import cn.daltetor.light.comm.ActivityStack;
import cn.daltetor.light.model.LightManager;
import cn.daltetor.light.socket.LightProtocol;
import cn.daltetor.light.socket.MultiChannelSocketManager;
import cn.daltetor.light.socket.SingleChannelSocketManager;
import cn.daltetor.light.socket.SocketManager;
import cn.daltetor.light.socket.ruiyin.RuiyinProtocol;

public class LightApplication extends Application {
	
	static final String DevCap = "";
	
	private static LightApplication mInstance = null;
	
	public SocketManager mSingleChannelManager = null;
	public SocketManager mMultiChannelManager = null;
	public LightManager mSingleLightManager = null;
	public LightManager mMultiLightManager = null;
	public LightProtocol mLightProtocol = null;
	public ActivityStack mActivityStack;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mSingleChannelManager = new SingleChannelSocketManager(this);
		
		// true goes to the manager paired with the single-channel socket manager, false to the one
		// paired with the multi-channel manager.
		mSingleLightManager = new LightManager(this, true);
		mMultiLightManager = new LightManager(this, false);
		mLightProtocol = new RuiyinProtocol();

		mSingleChannelManager.setProtocol(mLightProtocol);
		mSingleChannelManager.setLightManager(mSingleLightManager);
		mSingleChannelManager.setDevCap(DevCap);
		
		mMultiChannelManager = new MultiChannelSocketManager(this);
		mMultiChannelManager.setLightManager(mMultiLightManager);
		mMultiChannelManager.setProtocol(mLightProtocol);
		mMultiChannelManager.setDevCap(LightApplication.DevCap);

		// Assigned after the managers are wired, so the getters see them ready. mActivityStack is
		// created right after, before any activity's onCreate can call add.
		mInstance = this;
		mActivityStack = new ActivityStack();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static LightApplication getInstance() {
		return mInstance;
	}
	static public LightManager getSingleLightManager() {
		return getInstance().mSingleLightManager;
	}
	static public LightManager getMultiLightManager() {
		return getInstance().mMultiLightManager;
	}
	static public SocketManager getSingleChannelManager() {
		return getInstance().mSingleChannelManager;
	}
	static public SocketManager getMultiChannelManager() {
		return getInstance().mMultiChannelManager;
	}
	static public LightProtocol getProtocol() {
		return getInstance().mLightProtocol;
	}
	
	/**
	 * Called from BaseActivity.onCreate for each screen.
	 */
	static public void add(Activity activity) {
		mInstance.mActivityStack.add(activity);
	}
	
	static public void finish(Activity activity) {
		mInstance.mActivityStack.finish(activity);
	}
	
	static public void AppExit() {
		mInstance.mActivityStack.AppExit();
	}

}
