/*
 * Decodes Base64 bytes and turns image bytes into a Bitmap; decodeByteArray returns null for bytes
 * it cannot read as an image.
 */
package com.renlaria.bthost.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Conversions for the pictures of the remote camera.
 */
public class PictureTools {

	public static byte[] base64ByteToByte(byte[] pBase64Byte) {
		return Base64.decode(pBase64Byte, Base64.DEFAULT);
	}

	public static Bitmap ByteArrayToBitmap(byte[] pBytes) {
		return BitmapFactory.decodeByteArray(pBytes, 0, pBytes.length);
	}
}
