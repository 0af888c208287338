/*
 * Holds one light's state twice over: typed fields for id, brightness, CCT, kcct and port, and the
 * inherited map entries, where each of those setters also stores the value as a decimal string.
 * Name, IP and MAC address live only in the map, so their getters cast map entries. Power,
 * disabled, selected, single-color and the tag live only in fields. A new object has an empty name
 * and MAC and starts disabled, and newDevice puts it back into that reset state under a given id.
 */
package cn.daltetor.light.model;

import java.util.HashMap;

public class Light extends HashMap<String, Object>
{

	/**
	 * Signed byte, and the map copy keeps the sign, so a value cast from 200 is stored as "-56".
	 */
	private byte mBt;
	private byte mCct;
	private short mKcct;

	private byte mId;
	private byte mDevId;
	private int mPort;
	private boolean mIsDisable;
	private boolean mSelected;

	private boolean mSingleColor;

	public boolean isSingleColor()
	{
		return mSingleColor;
	}

	public void setSingleColor(boolean isSingle)
	{
		mSingleColor = isSingle;
	}

	public boolean isPower()
	{
		return mPower;
	}

	private boolean mPower;
	/**
	 * Set to the light's socket channel when one is opened, and back to null when it is closed.
	 */
	private Object mTag = null;

	public Light()
	{
		setName("");
		setMacAddr("");
		setDisable(true);
		setSelected(false);
	}

	public void newDevice(byte id)
	{
		setPower(false);
		setBrightness((byte) 0);
		setCCT((byte) 0);
		setId(id);
		setName("");
		setMacAddr("");
		setSingleColor(true);
		setDisable(true);
		setTag(null);
		setSelected(false);
	}

	public void setPower(boolean power)
	{
		mPower = power;
	}

	public byte getId()
	{
		return mId;
	}

	public void setId(byte id)
	{
		mId = id;
		put("lightid", Byte.toString(mId));
	}

	public byte getBrightness()
	{
		return mBt;
	}

	public void setBrightness(byte bt)
	{
		mBt = bt;
		put("brightness", Byte.toString(bt));
	}

	public byte getCCT()
	{
		return mCct;
	}

	public void setCCT(byte cct)
	{
		mCct = cct;
		put("CCT", Byte.toString(mCct));
	}

	public short getKcct()
	{
		return mKcct;
	}

	public void setKcct(short cct)
	{
		mKcct = cct;
		put("kcct", Short.toString(cct));
	}

	public String getName()
	{
		return (String) get("name");
	}
	public void setName(String name)
	{
		put("name", name);
	}
	public String getIp()
	{
		return (String) get("ip");
	}
	public void setIp(String ip)
	{
		put("ip", ip);
	}
	public String getMacAddr()
	{
		return (String) get("macaddr");
	}
	public void setMacAddr(String addr)
	{
		put("macaddr", addr);
	}
	public int getPort()
	{
		return mPort;
	}
	public void setPort(int port)
	{
		mPort = port;
		put("port", Integer.toString(port));
	}

	public boolean isDisable()
	{
		return mIsDisable;
	}

	public void setDisable(boolean disable)
	{
		mIsDisable = disable;
	}

	public Object getTag()
	{
		return mTag;
	}

	public void setTag(Object tag)
	{
		mTag = tag;
	}

	public boolean isSelected()
	{
		return mSelected;
	}

	public void setSelected(boolean selected)
	{
		mSelected = selected;
	}

}
