/*
 * Wraps a raw Map, holding the same instance, and reads typed values from it, printing errors
 * through JiePrint and returning null, -1 or an empty list instead of throwing. Numeric getters
 * parse the value's toString text.
 */
package com.evsafen.ui.util;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class JieMap {
	private Map map = null;
	@SuppressWarnings("unchecked")
	public JieMap(Map map){
		this.map = map;
	}
	public Set getKeySet(){
		return this.map.keySet();
	}
	public JieMap getMap(String key){
		JieMap jieMap = null;
		try{
			// A missing key gives a wrapper around null rather than null; a value that is not a
			// Map gives null.
			jieMap = new JieMap((Map) this.map.get(key));
		}catch(Exception e){
			JiePrint.print(e);
		}
		return jieMap;
	}
	public String getString(String key){
		String str = null;
		try{
			str = this.map.get(key).toString();
		}catch(Exception e){
			JiePrint.print(e);
		}
		return str;
	}
	public int getInt(String key){
		int value = -1;
		try{
			// Parses the text form, so a stored Double 3.0 becomes "3.0" and fails here with -1,
			// while getDouble returns 3.0; a missing key also gives -1.
			value = Integer.parseInt(this.getString(key));
		}catch(Exception e){
			JiePrint.print(e);
		}
		return value;
	}
	public double getDouble(String key){
		double value = -1;
		try{
			value = Double.parseDouble(this.getString(key));
		}catch(Exception e){
			JiePrint.print(e);
		}
		return value;
	}
	public long getLong(String key){
		long value = -1;
		try{
			value = Long.parseLong(this.getString(key));
		}catch(Exception e){
			JiePrint.print(e);
		}
		return value;
	}
	@SuppressWarnings("unchecked")
	public ArrayList<JieMap> getMapList(String key){
		ArrayList<JieMap> list = null;
		try{
			list = new ArrayList<JieMap>();
			// The list exists before the cast, so a missing key or a non-list value returns an
			// empty list, and a bad element stops the loop, leaving the earlier entries.
			for(Map map : (ArrayList<Map>)this.map.get(key)){
				list.add(new JieMap(map));
			}
		}catch(Exception e){
			JiePrint.print(e);
		}
		return list;
	}
	@SuppressWarnings("unchecked")
	public ArrayList<Double> getDoubleList(String key){
		ArrayList<Double> list = null;
		try{
			list = new ArrayList<Double>();
			for(Double d : (ArrayList<Double>)this.map.get(key)){
				list.add(d);
			}
		}catch(Exception e){
			JiePrint.print(e);
		}
		return list;
	}
	public Object getObject(String key){
		return this.map.get(key);
	}
	public boolean contains(String key){
		try{
			// False both for an absent key and for a key mapped to null.
			if(this.map.get(key) != null){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}
}
