/*
 * Wraps text parsed as either a JSON object or a JSON array and reads values from it, printing
 * parse and lookup errors through JiePrint and returning a default instead of throwing. Nested
 * objects and array elements come back as new wrappers built by parsing their text again.
 * Key-based getters use only the object form, and getJSONArrayList() uses only the array form.
 */
package com.evsafen.ui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JieJSONObject {
	private JSONObject jsonObject = null;
	private JSONArray jsonArray = null ;
	public JieJSONObject(String jsonString ){
		try {
			this.jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			// Array text is recognised only by this message from the object parser; after it
			// exactly one field is set, and on any other failure both stay null.
			if(e.getMessage().contains("type org.json.JSONArray cannot be converted to JSONObject")){
				try {
					this.jsonArray =new JSONArray(jsonString);
				} catch (JSONException e1) {
					JiePrint.print(e);
				}
			}else{
				JiePrint.print(e);
			}
		}
	}
	public JieJSONObject(Map map){
		this.jsonObject = new JSONObject(map);
	}
	public ArrayList<String> getKeyList(){
		ArrayList<String> list = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		Iterator<String> i = this.jsonObject.keys();
		while(i.hasNext()){
			list.add(i.next());
		}			
		return list;
	}
	public JieJSONObject getObject(String name){
		JieJSONObject jsonObject = null;
		try {
			// The nested object is turned back into text and parsed again, so the returned wrapper
			// holds its own object.
			jsonObject = new JieJSONObject(this.jsonObject.getJSONObject(name).toString());
		} catch (JSONException e) {
			JiePrint.print(e);
		}	
		return jsonObject;
	}
	public ArrayList<JieJSONObject> getJSONArrayList(){
		ArrayList<JieJSONObject> list = null;
		try {
			list = new ArrayList<JieJSONObject>();
			for(int i = 0;i<this.jsonArray.length();i++){
				// Each element goes through getString and a fresh parse; an element that is
				// neither object nor array text leaves a wrapper with both fields null.
				list.add(new JieJSONObject(this.jsonArray.getString(i)));
			}
		} catch (JSONException e) {
			JiePrint.print(e);
		}
		return list;
	}
	public JSONArray getJSONArray(String name){
		JSONArray array = null;
		try {
			array = this.jsonObject.getJSONArray(name);
		} catch (JSONException e) {
			JiePrint.print(e);
		}
		return array;
	}
	public ArrayList<JieJSONObject> getJSONArrayList(String name){
		ArrayList<JieJSONObject> list = null;
		try {
			JSONArray array = this.jsonObject.getJSONArray(name);
			list = new ArrayList<JieJSONObject>();
			for(int i = 0;i < array.length();i++){
				list.add(new JieJSONObject(array.getString(i)));
			}
		} catch (JSONException e) {
			JiePrint.print(e);
		}
		return list;
	}
	public boolean contains(String name){
		try {
			// Returns false both when the key is absent and when its value is JSON null.
			if(this.jsonObject.get(name) != JSONObject.NULL)
				return true;
			else
				return false;
		} catch (JSONException e) {
			return false;
		}
	}
	public String getString(String name){
		String str = null;
		try {
			str = this.jsonObject.getString(name);
		} catch (JSONException e) {
			JiePrint.print(e);
		}
		return str;
	}
	public boolean getBoolean(String name){
		boolean bln = false;
		try {
			bln = this.jsonObject.getBoolean(name);
		} catch (JSONException e) {
			JiePrint.print(e);
		}
		return bln;
	}
	public int getInt(String name){
		// A missing or non-numeric value gives -1, which cannot be told apart from a stored -1
		// without calling contains.
		int value = -1;
		try {
			value = this.jsonObject.getInt(name);
		} catch (JSONException e) {
			JiePrint.print(e);
		}
		return value;
	}
	public double getDouble(String name){
		double value = -1;
		try {
			value = this.jsonObject.getDouble(name);
		} catch (JSONException e) {
			JiePrint.print(e);
		}
		return value;
	}
	public long getLong(String name){
		long value = -1;
		try {
			value = this.jsonObject.getLong(name);
		} catch (JSONException e) {
			JiePrint.print(e);
		}
		return value;
	}
	public JSONObject getJsonObject(){
		return this.jsonObject;
	}
}
