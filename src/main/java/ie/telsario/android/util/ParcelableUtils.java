/*
 * Stores a boolean in a Parcel as a single byte, 1 for true and 0 for false; reading treats only 1
 * as true.
 */
package ie.telsario.android.util;

import android.os.Parcel;

public class ParcelableUtils {

	public static void writeBoolean(boolean value, Parcel dest) {
		dest.writeByte((instanceToByte(value)));
	}
	
	public static boolean readBoolean(Parcel source) {
		byte myByte = source.readByte();
		return (myByte == 1);
	}
	
	private static byte instanceToByte(boolean b) {
		return (byte) (b ? 1 : 0) ;
	}
}
