/*
 * Base for a wire format. Subclasses build the query, update and on/off packets for a light and
 * parse received packets. This class supplies framing help: checkHeader needs an exact match for
 * each byte inside the header and accepts any byte past it, and getPacketLen returns the fixed
 * mPacketLen whatever the data.
 */
package cn.daltetor.light.socket;

import cn.daltetor.light.model.Light;

public abstract class LightProtocol
{
	public int mHeaderLen;
	public byte[] mHeader;
	public int mPacketLen;

	public int mScanTimeout = 2000;
	public int mRecvTimeout = 2000;

	public int getPacketLen(byte[] data)
	{
		return mPacketLen;
	}

	public boolean checkHeader(byte b, int pos)
	{
		if (pos < mHeaderLen && mHeader[pos] != b)
		{
			return false;
		}
		return true;
	}

	public abstract byte[] updateState(Light light);

	public abstract byte[] queryState(Light light);

	public abstract byte[] turnOn(Light light, boolean on);

	public abstract int parse(SocketManager manager, int channel, byte[] data,
			int len);

	public abstract int parse(SocketManager manager, Light light, byte[] data,
			int len);
}
