/*
 * Packs an int into 4 bytes and back, and joins three arrays into one frame.
 */
package com.renlaria.bthost.utility;

/**
 * Byte conversions for the frames: the length in a frame's header is 4 bytes, high byte first.
 */
public class DataTypeConvert {

	public static byte[] intToByte(int pValue) {
		byte[] _Bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Example: 300 gives {0, 0, 1, 44}; the cast keeps only the low 8 bits of each shift.
			_Bytes[i] = (byte) (pValue >>> (24 - 8 * i));
		}
		return _Bytes;
	}

	public static int bytesToInt(byte[] pBytes) {
		int _Value = 0;
		for (int i = 0; i < 4; i++) {
			// The mask undoes signed bytes: a stored 200 reads as -56 and would fill the top bits
			// with ones. Only the first 4 bytes are read.
			_Value = (_Value << 8) | (pBytes[i] & 0xff);
		}
		return _Value;
	}

	public static byte[] addByteArray(byte[] pFirst, byte[] pSecond, byte[] pThird) {
		byte[] _Data = new byte[pFirst.length + pSecond.length + pThird.length];
		System.arraycopy(pFirst, 0, _Data, 0, pFirst.length);
		System.arraycopy(pSecond, 0, _Data, pFirst.length, pSecond.length);
		System.arraycopy(pThird, 0, _Data, pFirst.length + pSecond.length, pThird.length);
		return _Data;
	}
}
