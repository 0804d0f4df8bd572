/*
 * Builds a five-byte command frame: head, a length byte that is always 5, command, parameter, and
 * the low byte of the sum of the first four.
 */
package cn.evdevan.gxy.main.home.ble;

/**
 * 血压计指令包
 */
public class Commands {

	/**
	 * 系统指令包：包头、长度、指令、参数、校验和
	 */
	public byte[] getSystemdate(byte head, byte cmd, byte param) {
		byte[] data = new byte[5];
		data[0] = head;
		data[1] = (byte) data.length;
		data[2] = cmd;
		data[3] = param;
		data[4] = (byte) (data[0] + data[1] + data[2] + data[3]);
		return data;
	}
}
