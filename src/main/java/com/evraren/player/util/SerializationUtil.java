package com.evraren.player.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import android.content.Context;

/**
 * Keeps the list of user names last signed in, in an internal file.
 */
public class SerializationUtil {

	private static final String TAG = "SerializationUtil";

	@SuppressWarnings("unchecked")
	public static ArrayList<String> readUserListSerialization(Context context, String fileName) {
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			return (ArrayList<String>) in.readObject();
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			L.e(TAG, "readUserListSerialization", e.getMessage());
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				} else if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static void wirteUserListSerialization(Context context, ArrayList<String> userList, String fileName) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			out.writeObject(userList);
		} catch (Exception e) {
			L.e(TAG, "wirteUserListSerialization", e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
