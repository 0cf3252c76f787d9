/*
 * Decodes a Base64 string with Android's default flags and reads the resulting bytes as UTF-8
 * text, returning null only if that charset is unsupported.
 */
package brasalia.videocollage.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Decoder {

	public static String decodeBase64(String coded) {
		String clear = coded;
		try {
			byte[] data = Base64.decode(coded, Base64.DEFAULT);
			clear = new String(data, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		return clear;

	}

}
