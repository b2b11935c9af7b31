/*
 * Shows an image from a URL in an ImageView and keeps every decoded bitmap in one static map keyed
 * by URL, so later loads of the same URL skip the download. The cache has no size limit, and
 * entries stay until clearCache or clrarAllCache removes them. The optional response is told of
 * success with the view, or of failure with the download's message.
 */
package com.evsafen.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evsafen.ui.handler.JieResponse;

import java.util.HashMap;

public class JieImageLoader {
	private static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	
	public static void load(ImageView view , String url){
		load(view, url, null);
	}
	public static void load(final ImageView view , final String url , final JieResponse response){
		// On a cache hit the bitmap is set and the response is called before load returns.
		if(imageCache.containsKey(url)){
			view.setImageBitmap(imageCache.get(url));
			if(response != null)
				response.onSuccess(view);
		}else{
			JieHttpClient.getFile(url,new JieResponse(){
				@Override
				public void onSuccess(Object obj, JiePassObject passObject) {
					byte[] data = (byte[]) obj ;
					// decodeByteArray returns null for bytes it cannot decode, and that null is
					// still set on the view.
					Bitmap bitmap = BitmapFactory.decodeByteArray (data , 0 , data.length); 
					view.setImageBitmap(bitmap);
					// An entry is stored only after a successful fetch and decode, so after a
					// fetch failure or undecodable bytes the next load tries again.
					if(bitmap != null)
						imageCache.put(url, bitmap);
					if(response != null)
						response.onSuccess(view);
				}
				@Override
				public void onFailure(String msg, JiePassObject passObject) {
					if(response != null)
						response.onFailure(msg);
				}
			});
		}
	}
	public static void clearCache(String url){
		imageCache.remove(url);
	}
	public static void clrarAllCache(){
		imageCache.clear();
	}
}
