/*
 * Builds and parses fixed 11-byte light packets. Each packet holds a 3-byte header, a command
 * byte, five payload bytes and the closing bytes 0x01 0x02. For turn-on and query responses the
 * payload is color type, power, color temperature high and low bytes, and brightness; a query
 * sends five zero bytes. parse decodes a query response into a Light and has the manager broadcast
 * the change. The constructor sets the header, the length and the 6000 ms scan timeout that
 * SocketManager.startScan reads.
 */
package cn.daltetor.light.socket.ruiyin;

import android.util.Log;

import cn.daltetor.light.comm.Utils;
import cn.daltetor.light.model.Light;
import cn.daltetor.light.socket.LightProtocol;
import cn.daltetor.light.socket.SocketManager;

public class RuiyinProtocol extends LightProtocol {
	public static final byte CMD_QUERY = 0x01;
	public static final byte CMD_QUERY_RESPONSE = 0x02;
	public static final byte CMD_TURN_ON = 0x03;
	
	public static final short singleColorKcct = 5500;

	
	public RuiyinProtocol() {
		super();
		
		mHeaderLen = 3;
		mHeader = new byte[mHeaderLen];
		mHeader[0] = (byte) 0xfe;
		mHeader[1] = (byte) 0x35;
		mHeader[2] = (byte) 0x96;
		
		mPacketLen = 11;
		mScanTimeout = 6000;
	}
	
	public byte[] queryState(Light light) {
		// Layout: header 0-2, command 3, zero payload 4-8, closing bytes 9-10, which is 3+1+5+2 =
		// 11 bytes.
		byte[] data = new byte[mPacketLen];
		
		System.arraycopy(mHeader,  0, data,  0, mHeaderLen);
		int k = mHeaderLen;
		data[k++] = CMD_QUERY;
		data[k++] = (byte) 0;
		data[k++] = (byte) 0;
		data[k++] = (byte) 0;
		data[k++] = (byte) 0;
		data[k++] = (byte) 0;
		data[k++] = (byte) 0x01;
		data[k++] = (byte) 0x02;
		Log.d("light", "queryState:" + Utils.bytesToHexString(data));
		return data;
	}

	 public byte[] updateState(Light light) {
		 return turnOn(light, light.isPower());
	 }
	 
	 public byte getLightColor(Light light) {
		 return light.isSingleColor() ? (byte) 0 : (byte) 0xff;
	 }
	 
	 public boolean isSingleColor(byte l) {
		 return l == 0;
	 }
	 
	 public byte getLightPower(Light light) {
		 return light.isPower() ? (byte) 0xff : (byte) 0;
	 }
	 
	 public boolean isLightPower(byte p) {
		 return p != 0;
	 }
	 
	 /**
	  * Splits the color temperature big-endian: 5500 is 0x157C, so the high byte is 0x15 and the
	  * low byte (below) is 0x7C.
	  */
	 public byte getLightCtHi(Light light) {
		 short kcct = light.getKcct();
		 return (byte) ((kcct & 0xff00) >> 8);
 	 }
	 
	 public byte getLightCtLo(Light light) {
		 short kcct = light.getKcct();
		 return (byte) (kcct & 0xff);
 	 }
	
	/**
	 * Also sets the light's power flag. When off, the color-type byte is kept but power,
	 * temperature and brightness are sent as zeros.
	 */
	public byte[] turnOn(Light light, boolean on) {
		byte[] data = new byte[mPacketLen];
		
		System.arraycopy(mHeader,  0, data,  0, mHeaderLen);
		int k = mHeaderLen;
		data[k++] = CMD_TURN_ON;
		data[k++] = getLightColor(light);
		light.setPower(on);
		if (on) {
			data[k++] = (byte) 0xff;
			data[k++] = getLightCtHi(light);	// color temperature
			data[k++] = getLightCtLo(light);	// color temperature
			data[k++] = light.getBrightness();
		}
		else {
			data[k++] = (byte) 0;
			data[k++] = (byte) 0;
			data[k++] = (byte) 0;
			data[k++] = (byte) 0;
		}
		data[k++] = (byte) 0x01;
		data[k++] = (byte) 0x02;
		return data;
	}
	
	/**
	 * Reads the command at index 3. Any other command returns -1 and leaves the light untouched; a
	 * query response returns CMD_QUERY_RESPONSE. When power is off, only color type and power are
	 * updated, but the change is still broadcast.
	 */
	public int parse(SocketManager manager, Light light, byte[] data, int length) {
		int k = mHeaderLen;
		byte cmd = data[k++];
		Log.d("protocol", "cmd =" + cmd);
		if (cmd != CMD_QUERY_RESPONSE)
		{
			cmd = -1;
		}
		else {
			boolean isSingleColor = isSingleColor(data[k++]);
			light.setSingleColor(isSingleColor);
			light.setPower(isLightPower(data[k++]));
			short kcct = 0;
			byte bt =0;
			if(light.isPower()){
				if(isSingleColor){// 单色，是否有颜色温度
					// Single-color lights get the fixed 5500 regardless of the temperature bytes
					// received.
					kcct = singleColorKcct;
					light.setKcct(kcct);
				} else {
					byte data_hi = data[k];
					byte data_lo = data[k + 1];
					
					kcct = (short) (data_hi << 8);
					// Masking the low byte stops sign extension: 0x15 and 0x7C give 0x1500 | 0x7C
					// = 5500, and a low byte of 0x9C adds 0x9C rather than 0xFF9C.
					kcct = (short) ((kcct & 0xff00) | (data_lo  & 0xff));
					light.setKcct(kcct);
				}
				// the color temperature bytes are present even for single-color lights
				k += 2;
				bt = data[k++];
				light.setBrightness(bt);
				Log.d("parse", "light mac" + light.getMacAddr() + "isPower="
				+ light.isPower()+",light isSingle="+light.isSingleColor()+"light kcct="+kcct+",bright="+Byte.toString(bt));
			}
			manager.sendLightChanged(light);
		}
		return cmd;
	}
	
	/**
	 * Returns -1 when the manager has no light with this id.
	 */
	public int parse(SocketManager manager, int id, byte[] data, int length) {
		int cmd = -1;
		Light light = manager.getLightManager().getLight(id);
		if (light != null) {
			cmd = parse(manager, light, data, length);
		}
		return cmd;
	}
}
