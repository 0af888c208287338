/*
 * Keeps the ordered list of lights and finds, adds, saves and restores them. In single mode the
 * list starts with one placeholder light under id -1, and every lookup returns the first entry.
 * addLight looks a light up, creates it if it is missing, and enables it with the given address.
 * saveLightGroup and loadLightGroup turn the list into and out of comma-separated text: a count,
 * then five fields per light.
 */
package cn.daltetor.light.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class LightManager
{
	protected ArrayList<Light> mLightList = new ArrayList<Light>();
	boolean mIsSingle;

	public LightManager(Context context, boolean isSingle)
	{
		this.mIsSingle = isSingle;
		if (mIsSingle)
		{
			Light light = new Light();
			light.newDevice((byte) -1);
			mLightList.add(light);
		}
	}

	public int getLightCount()
	{
		return mLightList.size();
	}

	public ArrayList<Light> getLights()
	{
		return mLightList;
	}

	/**
	 * Puts the light at the front, so it becomes the entry that single-mode lookups return.
	 */
	public void addSingleLight(Light light)
	{
		if (mLightList.size() == 0)
			mLightList.add(light);
		else
			mLightList.add(0, light);
	}

	public Light addLight(byte id, String mac, String ip)
	{
		Light light = getLight(mac, id);
		if (light == null)
		{
			light = new Light();
			light.newDevice(id);
			mLightList.add(light);
		}
		light.setId(id);
		light.setMacAddr(mac);
		light.setIp(ip);
		light.setDisable(false);
		return light;
	}

	public Light getLight(int pos)
	{
		return mLightList.get(pos);
	}

	/**
	 * A non-null MAC is matched on MAC alone; otherwise the id is compared. The first match wins,
	 * and null means no match. Single mode skips both checks and returns index 0.
	 */
	public Light getLight(String mac, byte id)
	{
		if (mIsSingle)
			return mLightList.get(0);
		if (mac != null)
		{
			for (Light light : mLightList)
			{
				if (light.getMacAddr().equals(mac))
				{
					return light;
				}
			}
		}
		else
		{
			for (Light light : mLightList)
			{
				if (light.getId() == id)
				{
					return light;
				}
			}
		}
		return null;
	}

	public void initList()
	{
		mLightList.clear();
	}

	public void clearList()
	{
		mLightList.clear();

	}

	public String saveLightGroup()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(mLightList.size());
		for (int i = 0; i < mLightList.size(); i++)
		{
			Light light = mLightList.get(i);
			sb.append(',').append(light.getMacAddr()).append(',')
					.append(light.getName()).append(',').append(light.getKcct())
					.append(',').append(light.getBrightness()).append(',')
					.append(light.isSingleColor());
		}
		return sb.toString();
	}

	public int loadLightGroup(String lightData)
	{
		int cnt = 0;
		int item_cnt = 5;
		String[] lightAry = lightData.split(",");
		// The leading count token is skipped; the light count comes from the number of tokens. Two
		// saved lights give 1 + 2*5 = 11 tokens, so (11 - 1) / 5 = 2.
		int count = (lightAry.length - 1) / item_cnt;
		for (int i = 0; i < count; i++)
		{
			String mac = lightAry[i * item_cnt + 1];
			// Outside single mode, a non-null MAC means the id here is never compared.
			Light light = getLight(mac, (byte) -1);
			if (light == null)
			{
				light = new Light();
				light.setMacAddr(mac);
				mLightList.add(light);
			}
			String name = lightAry[(i * item_cnt) + 2];
			Log.d("light", "name lenght" + name.length());
			light.setName(name);
			// A bad number stops the rest of this light's fields from loading, but the name is
			// already set and the light is still counted.
			try
			{
				short kcct = Short.parseShort(lightAry[(i * item_cnt) + 3]);
				light.setKcct(kcct);
				byte bt = Byte.parseByte(lightAry[(i * item_cnt) + 4]);
				light.setBrightness(bt);
				Boolean singleColor = Boolean.parseBoolean(lightAry[(i * item_cnt) + 5]);
				Log.d("light", "load group light " + mac + ",name=" + name + ",kcct="
						+ kcct + ",bt=" + bt + ",singleColor=" + singleColor);
				light.setSingleColor(singleColor);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			cnt++;
		}
		return cnt;
	}

	public boolean isAllOff()
	{
		boolean empty = true;
		for (Light light : mLightList)
		{
			if (light.isPower() == true)
			{
				empty = false;
				break;
			}
		}
		return empty;
	}

	public void showAll()
	{
		for (Light light : mLightList)
		{
			Log.d("showAll", " light mac =" + light.getMacAddr() + ",power="
					+ light.isPower() + "," + light.getName() + ",kcct" + light.getKcct() + ",bt=" + light.getBrightness());
		}
	}
}
