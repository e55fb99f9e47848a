/*
 * Inflates a zlib stream held in memory into a new byte array, reading 1024 bytes at a time until
 * the stream ends.
 */
package com.renlaria.bthost.utility;

import com.jcraft.jzlib.InflaterInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * zlib for the remote camera's pictures, which the watch sends deflated.
 */
public class JZlibUtil {

	public static byte[] UnCompress(byte[] pCompressed) throws IOException {
		InflaterInputStream _InputStream = new InflaterInputStream(new ByteArrayInputStream(pCompressed));
		ByteArrayOutputStream _OutputStream = new ByteArrayOutputStream();
		byte[] _Buffer = new byte[1024];
		int _Count;
		try {
			while ((_Count = _InputStream.read(_Buffer)) != -1) {
				_OutputStream.write(_Buffer, 0, _Count);
			}
		} finally {
			// Closed even when reading throws; the error still reaches the caller, and the byte
			// output needs no closing.
			_InputStream.close();
		}
		return _OutputStream.toByteArray();
	}
}
