/*
 * Saves and loads strings and string lists as binary files in the app's private storage, and reads
 * text or string lists from the packaged assets, all through the context held in
 * JieActivity.currentActivity. A list file is an int count followed by that many strings in
 * DataOutputStream's modified UTF-8, each with its own length prefix, and readStringList and
 * readStringLisFromAssetst expect exactly that layout. Errors are printed through JiePrint rather
 * than thrown, so callers see them only as null, empty or partial results.
 */
package com.evsafen.ui.util;

import android.content.Context;

import com.evsafen.ui.activity.JieActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class JieIOTools {
	/**
	 * 寫入字串列表到檔案
	 * @param list 要寫入的字串列表
	 * @param fileName 檔案名稱
	 */
	public static void writeStringList(ArrayList<String> list, String fileName){
		try{
			try{
				// MODE_PRIVATE replaces any existing file of that name, so each call rewrites the
				// whole list.
				FileOutputStream fos=JieActivity.currentActivity.openFileOutput(fileName,Context.MODE_PRIVATE);
				DataOutputStream dos = new DataOutputStream(fos);
				dos.writeInt(list.size());
				for(String s : list){
					dos.writeUTF(s);
				}
				dos.flush();
				// Closing the data stream also closes the file stream beneath it.
				dos.close();
			}catch(IOException e){
				JiePrint.print(e);
			}
		}catch(Exception e){
			JiePrint.print(e);
		}
	}
	/**
	 * 從檔案中讀出字串列表
	 * @param fileName 檔案名稱
	 * @return 字串列表
	 */
	public static ArrayList<String> readStringList(String fileName){
		ArrayList<String> list = null;
		try{
			try{
				FileInputStream fis = JieActivity.currentActivity.openFileInput(fileName);			
				DataInputStream dis = new DataInputStream(fis);
				int count=dis.readInt();			
				// The list is created only after the count is read, so a failure before that
				// returns null while a failure part way returns the strings read so far.
				list=new ArrayList<String>();
				for(int i=0 ; i<count ; i++){
					list.add(dis.readUTF());
				}
				dis.close();		
			}catch(IOException e){
				// A missing file is told apart from other I/O errors only by this message text,
				// and it yields an empty list rather than null.
				if(e.getMessage().indexOf("No such file or directory") != -1)
					return new ArrayList<String>();
				else
					JiePrint.print(e);
			}
		}catch(Exception e){
			JiePrint.print(e);
		}
		return list;
	}
	/**
	 * 寫入字串到檔案
	 * @param str 要寫入的字串
	 * @param fileName 檔案名稱
	 */
	public static void writeString(String str,String fileName){
		try{
			try{
				FileOutputStream fos=JieActivity.currentActivity.openFileOutput(fileName,Context.MODE_PRIVATE);
				DataOutputStream dos = new DataOutputStream(fos);
				dos.writeUTF(str);
				dos.flush();
				dos.close();
			}catch(IOException e){
				JiePrint.print(e);
			}
		}catch(Exception e){
			JiePrint.print(e);
		}
	}
	/**
	 * 從檔案中讀出字串
	 * @param fileName 檔案名稱
	 * @return 字串
	 */
	public static String readString(String fileName){
		String str =null;
		try{
			try{
				FileInputStream fis = JieActivity.currentActivity.openFileInput(fileName);
				DataInputStream dis = new DataInputStream(fis);
				str=dis.readUTF();
				dis.close();
			}catch(IOException e){
				if(e.getMessage().indexOf("No such file or directory") != -1){
					// A missing file gives an empty string; any other failure leaves null.
					str=new String();
				}else{
					JiePrint.print(e);
				}
			}
		}catch(Exception e){
			JiePrint.print(e);
		}
		return str;
	}
	/**
	 * 讀Assets
	 * @param fileName 檔案名稱
	 * @return 字串
	 */
	public static String readAssets(String fileName){
		String text="";
		try {
			InputStream in = JieActivity.currentActivity.getAssets().open(fileName);
	        int size = in.available();
	        byte[] buffer = new byte[size];
	        in.read(buffer);
	        in.close();
	        // byte buffer into a string
	        text = new String(buffer);
		} catch (IOException e) {
			JiePrint.print(e);
		}
        return text;
	}
	/**
	 * 讀Assets
	 * @param fileName 檔案名稱
	 * @return 字串列表
	 */
	public static ArrayList<String> readStringLisFromAssetst(String fileName){
		ArrayList<String> list = null;
		try{
			try{
				InputStream in = JieActivity.currentActivity.getAssets().open(fileName);
				// Expects the same count-then-strings layout that writeStringList produces.
				DataInputStream dis = new DataInputStream(in);
				int count=dis.readInt();
				list=new ArrayList<String>();
				for(int i=0 ; i<count ; i++){
					list.add(dis.readUTF());
				}
				dis.close();
			}catch(IOException e){
				if(e.getMessage().indexOf("No such file or directory") != -1)
					return new ArrayList<String>();
				else
					JiePrint.print(e);
			}
		}catch(Exception e){
			JiePrint.print(e);
		}
		return list;
	}
}
