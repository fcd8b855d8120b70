package com.veldevo.BsSDK;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's BsSDK file helper (not published): 4-byte ints in big-endian order,
 * files in the app's private files.
 */
public class BsFile {
	public static void intToByte(byte[] buf, int idx, int val){
		ByteBuffer.wrap(buf).putInt(idx, val);
	}

	public static int byteToInt(byte[] buf, int idx){
		return ByteBuffer.wrap(buf).getInt(idx);
	}

	// ファイルを置き換える.
	public static void write(Context context, String name, byte[] buf, int len){
		try(FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)){
			out.write(buf, 0, len);
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when all len bytes were read, -1 when the file is short or unreadable, 1 when
	 * there is no file.
	 */
	public static int read(Context context, String name, byte[] buf, int len){
		if(!context.getFileStreamPath(name).exists()){
			return 1;
		}
		try(DataInputStream in = new DataInputStream(context.openFileInput(name))){
			in.readFully(buf, 0, len);
			return 0;
		}catch(IOException e){
			return -1;
		}
	}

	public static void deleteFile(Context context, String name){
		context.deleteFile(name);
	}
}
