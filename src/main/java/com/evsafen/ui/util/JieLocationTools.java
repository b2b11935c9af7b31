/*
 * Finds the device's position, keeps it in the shared static userLocation, and formats distances
 * and walking times from it. getLocation first calls EvsaFenTools.enableLocation, then tries the
 * GPS provider, falls back to the network provider, and finally to LocationManager's best enabled
 * provider, each step starting only when the previous one reports failure. A successful step
 * writes the coordinates and the nearest Taiwan city into userLocation and passes only a type
 * string to the response, so callers read the position from userLocation. The GPS step also leaves
 * a listener registered, which keeps updating userLocation until stopUpdate.
 */
package com.evsafen.ui.util;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieLocation;

public class JieLocationTools {
	/**
	 * Shared by every lookup step; each step fetches it again from the current activity, and
	 * stopUpdate relies on it being set.
	 */
	private static LocationManager locationManager = null;
	private static LocationListener locationListener = null;
	public static final String TYPE_CHANGED_LOCATION = "changedLocation";
	public static final String TYPE_LAST_LOCATION = "lastLocation";
	/**
	 * Default position used for distances until a fix arrives.
	 */
	public static JieLocation userLocation = new JieLocation("台北車站","臺北市",25.047564299999994 , 121.51696270000001);
	/**
	 * The response may be called more than once: the GPS listener reports later fixes with
	 * TYPE_CHANGED_LOCATION, and a disabled GPS provider calls onFailure, which runs the network
	 * and best-provider steps again.
	 */
	public static void getLocation(final JieResponse response){		
		// 檢查 APP 是否開啟位置權限
		EvsaFenTools.enableLocation(new JieResponse() {
			@Override
			public void onSuccess(Object obj, JiePassObject passObject) {
				getGPSLocation(new JieResponse(){
					@Override
					public void onSuccess(Object obj, JiePassObject passObject) {
						response.onSuccess(obj);
					}
					@Override
					public void onFailure(String msg, JiePassObject passObject) {
						getNetWorkLocation(new JieResponse(){
							@Override
							public void onSuccess(Object obj, JiePassObject passObject) {
								response.onSuccess(obj);
							}
							@Override
							public void onFailure(String msg, JiePassObject passObject) {
								// 嘗試用系統方式取得 , 如果失敗,不確定Location是否可用
								getBestLocation(new JieResponse(){
									@Override
									public void onSuccess(Object obj, JiePassObject passObject) {
										response.onSuccess(obj);
									}
									@Override
									public void onFailure(String msg, JiePassObject passObject) {
										response.onFailure(msg);
									}
								});
							}
						});
					}
				});
			}
			@Override
			public void onFailure(String msg, JiePassObject passObject) {
				response.onFailure(msg);
			}
			
		});
	}
	private static void getGPSLocation(final JieResponse response){
		try{
			// 初使化 LocationManager
			JieLocationTools.locationManager=(LocationManager) JieActivity.currentActivity.getSystemService(Context.LOCATION_SERVICE);
			// Only the fine permission is checked here, while the network step checks the coarse
			// one.
			if(!EvsaFenTools.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
				JiePrint.print("requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
				response.onFailure("請開啟允許存取位置權限");
			}else{
				if(JieLocationTools.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					// 從 GPS provider 獲取最後一次之定位結果
					Location location = JieLocationTools.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if(location != null){
						JiePrint.print("last known location form GPS provider = "+location.getLatitude()+","+location.getLongitude());
						getUserLocationSuccess(JieLocationTools.TYPE_LAST_LOCATION, location, response);
						
					}else{
						JiePrint.print("GPS provider get location fail");
						// This failure starts the network step, yet the code below still registers
						// the GPS listener, so a GPS fix can still arrive later.
						response.onFailure("GPS定位失敗");
					}				
					// 註冊 LocationListener，先移除上一次註冊的
					if(JieLocationTools.locationListener != null)
						JieLocationTools.locationManager.removeUpdates(JieLocationTools.locationListener);
					JieLocationTools.locationListener = new LocationListener(){
						public void onLocationChanged(Location location) {
							JiePrint.print("on location changed form GPS provider = "+location.getLatitude()+","+location.getLongitude());
							getUserLocationSuccess(JieLocationTools.TYPE_CHANGED_LOCATION, location, response);
						}
						public void onStatusChanged(String provider, int status, Bundle bundle) {
						}
						public void onProviderEnabled(String provider) {
						}
						public void onProviderDisabled(String provider) {
							JiePrint.print("GPS provider disable");
							response.onFailure("GPS無法定位");
						}
					};
					// Updates come at most once per 60000 ms, and only after a move of 10 m. The
					// static listener is replaced on every call after the old one is removed, so
					// stopUpdate removes the only one.
					JieLocationTools.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, JieLocationTools.locationListener);
				}else{
					JiePrint.print("GPS provider disable");
					response.onFailure("GPS無法定位");
				}
			}
		}catch(Exception e){
			// An exception is only printed and the response gets no callback, so the fallback
			// chain stops here; the other two steps behave the same way.
			JiePrint.print(e);
		}
	}
	private static void getNetWorkLocation(final JieResponse response){
		try {
			String geo = Context.LOCATION_SERVICE;
			if(!EvsaFenTools.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)){
				JiePrint.print("requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
				response.onFailure("請開啟允許存取位置權限");
		    }else{
		    	// 初使化 LocationManager
		    	JieLocationTools.locationManager=(LocationManager) JieActivity.currentActivity.getSystemService(geo);
		    	if(JieLocationTools.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
		    		// 從 NETWORK provider 獲取最後一次之定位結果
		    		Location location = JieLocationTools.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    		if(location != null){
		    			JiePrint.print("last known location form network provider = "+location.getLatitude()+","+location.getLongitude());
		    			getUserLocationSuccess(JieLocationTools.TYPE_LAST_LOCATION, location, response);
		    		}else{
		    			JiePrint.print("Network provider get location fail");
		    			response.onFailure("定位失敗");
		    		}
		    	}else{
		    		JiePrint.print("Network provider disable");
		    		response.onFailure("無法定位");
		    	}
		    }
		} catch (Exception e) {
			JiePrint.print(e);
		}
	}
	private static void getBestLocation(final JieResponse response){
		// 嘗試用系統方式取得 , 如果失敗,不確定Location是否可用
		try{
			// Both permissions must be granted here, unlike the single check in each of the other
			// two steps.
			if(EvsaFenTools.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
					EvsaFenTools.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
				// 初使化 LocationManager
				JieLocationTools.locationManager=(LocationManager) JieActivity.currentActivity.getSystemService(Context.LOCATION_SERVICE);
				// 設定選擇準則
				Criteria criteria = new Criteria();
				// 選擇provider
				String provider = JieLocationTools.locationManager.getBestProvider(criteria, true);
				// 從 best provider 獲取最後一次之定位結果
				Location location = provider != null ? JieLocationTools.locationManager.getLastKnownLocation(provider) : null;
				if(location != null){
					JiePrint.print("last known location form best provider = "+location.getLatitude()+","+location.getLongitude());
					getUserLocationSuccess(JieLocationTools.TYPE_LAST_LOCATION, location, response);
					
				}else{
					JiePrint.print("Best provider get location fail");
					response.onFailure("定位失敗");
				}	
			}else{
				JiePrint.print("requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
				response.onFailure("請開啟允許存取位置權限");
			}
		}catch(Exception e){
			JiePrint.print(e);
		}
	}
	
	public static void stopUpdate(){
		JiePrint.print("stop update location");
		// Does nothing if no lookup step has run yet.
		if(JieLocationTools.locationManager != null)
			JieLocationTools.locationManager.removeUpdates(JieLocationTools.locationListener);
	}
	private static void getUserLocationSuccess(String type,Location location,JieResponse response){
		JieLocationTools.userLocation.name = "您的位置";
		JieLocationTools.userLocation.lat = location.getLatitude();
		JieLocationTools.userLocation.lng = location.getLongitude();
		// The city comes from the nearest entry the DAO finds; when it finds none, the city shows
		// the same label as the name.
		JieLocation cityLocation =JieTaiwanCityLocationDAO.getNearestTaiwanCityLocation(JieLocationTools.userLocation);
		if(cityLocation != null)
			JieLocationTools.userLocation.city = cityLocation.city ;
		else
			JieLocationTools.userLocation.city = "您的位置";
		response.onSuccess(type);
	}
	public static double getDistanceFromUser(double lat, double lng){
		return getDistanceBetween(userLocation.lat, userLocation.lng, lat, lng);
	}
	public static double getDistanceBetween(double aLat, double aLng,double bLat, double bLng) {
		// 以兩點弦長換算球面距離 (地球直徑 12742008 公尺), 回傳公里
		double rad = 0.017453292519943295;
		// rad is π/180, turning degrees into radians.
		double aLatRad = aLat * rad;
		double bLatRad = bLat * rad;
		// Squared chord = 2 − 2(cos a·cos b·cos Δlng + sin a·sin b), the straight-line distance
		// between the points on a unit sphere.
		double chord = Math.sqrt(2.0 - Math.cos(aLatRad) * 2.0 * Math.cos(bLatRad) * Math.cos(aLng * rad - bLng * rad)
				- Math.sin(aLatRad) * 2.0 * Math.sin(bLatRad));
		// The arc is the diameter times asin(chord/2); e.g. (0,0) to (0,1) gives chord/2 =
		// sin(0.5°), asin = 0.0087266 rad, times 12742008 m ≈ 111195 m, returned as about 111.19
		// km.
		return 1.2742008E07 * Math.asin(chord / 2.0) / 1000.0;
	}
	public static String getDistanceStringBetween(double aLat, double aLng,double bLat, double bLng){
		return getDistanceString(getDistanceBetween(aLat, aLng, bLat, bLng));
	}
	public static String getDistanceAndWalkTimeStringBetween(double aLat, double aLng,double bLat, double bLng){
		return getDistanceAndWalkTimeString(getDistanceBetween(aLat,aLng,bLat,bLng));
	}
	public static String getDistanceAndWalkTimeString(double distance){
		// Walking time is appended only below 10 km; e.g. 2.5 gives "約2.50公里(步行37分鐘)" and 0.5
		// gives "約500.0公尺(步行7分鐘)".
		if(distance < 10){
			return getDistanceString(distance) + getWalkTimeString(distance);
		}else{
			return getDistanceString(distance);
		}
	}
	public static String getDistanceString(double distance){
		// A distance of exactly 10 falls through to the last branch and gives "約10.00公里".
		if(distance > 10){
			return "大於10公里";
		}else if(distance < 1){
			return "約"+String.format("%1$.1f", distance*1000)+"公尺";
		}else{
			return "約"+String.format("%1$.2f", distance)+"公里";
		}
	}
	public static String getWalkTimeString(double distance){
		// Assumes 15 minutes per kilometre; the cast drops the fraction, so 7.5 becomes 7.
		return "(步行"+(int)(distance*15)+"分鐘)";
	}
}
