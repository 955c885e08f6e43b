/*
 * Converts raw response bodies into model objects with fastjson, plus two helpers that read one
 * string field each from an org.json object. The list parsers read the body as a map from key to
 * list of beans and return the list under one fixed key, cast to ArrayList. The folder-info parser
 * maps the whole body onto one bean, and the location parser goes through a wrapper object's
 * response map.
 */
package com.sohu.sonmi.restful;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photoalbum.PhotoAlbumBean;
import com.sohu.sonmi.photolocation.SogouLocationBean;
import com.sohu.sonmi.photolocation.SogouRegeocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description JsonAnalyzer是所有JSON数据的Parser，
 * 所有数据返回的解析操作应该放在该Class中
 * 
 */
public class JsonAnalyzer {
	private static final String KEY_PHOTOS = "photos";
	private static final String KEY_FOLDERS = "folders";
	/**
	 * Holds the same string as KEY_PHOTOS: geo replies keep their list under the same top-level
	 * key as ordinary photo lists.
	 */
	private static final String KEY_GEO_PHOTOS = "photos";
	private static final String KEY_RESPONSE_DATA = "data";
	private static final String TAG_ACCESS_TOKEN = "access_token";
	private static final String TAG_DEVICE_ID = "device_id";

	public static String parseAccessToken(JSONObject obj) throws JSONException {
		// org.json's getString throws JSONException when the key is absent, so a reply without
		// access_token surfaces to the caller as that exception.
		return obj.getString(TAG_ACCESS_TOKEN);
	}

	public static String parseDeviceId(JSONObject obj) throws JSONException {
		return obj.getString(TAG_DEVICE_ID);
	}
	
	public static ArrayList<PhotoItemBean> parsePhotos(String content){
	    // The anonymous TypeReference subclass carries the full generic type, so the list elements
	    // are built as PhotoItemBean objects rather than plain maps.
	    Map<String, List<PhotoItemBean>> photoObject = JSON.parseObject(content, 
	            new TypeReference<Map<String, List<PhotoItemBean>>>(){
	    });
	    // If the parser yields no map, null is returned before the key is read; a map lacking the
	    // photos key also yields null from get.
	    if(photoObject ==null)
	        return null;
	    return  (ArrayList<PhotoItemBean>) photoObject.get(KEY_PHOTOS);
	}
	
	public static ArrayList<PhotoAlbumBean> parseFolders(String content){
	    Map<String,List<PhotoAlbumBean>> albumListObject = JSON.parseObject(content, 
                new TypeReference<Map<String, List<PhotoAlbumBean>>>(){});
	    // Returns null when the body has no folders key.
	    return (ArrayList<PhotoAlbumBean>)albumListObject.get(KEY_FOLDERS);
    }
	
	public static PhotoAlbumBean parseFolderInfos(String content){
	    return JSON.parseObject(content, PhotoAlbumBean.class);
	}
	/**
	 * @param content 接口返回数据
	 * @return<PhotoItemBean>
	 */
	public static ArrayList<PhotoItemBean> parseGeoPhotos(String content){
	    Map<String,List<PhotoItemBean>> photoObject = JSON.parseObject(content, 
                new TypeReference<Map<String,List<PhotoItemBean>>>(){
                
        });
        // Reads the list under the photos key, exactly as parsePhotos does.
        return (ArrayList<PhotoItemBean>)photoObject.get(KEY_GEO_PHOTOS);
	}
	
	/**
     * 
     * @param content 搜狗逆地理编码接口返回数据
     * @return
     */
	public static ArrayList<SogouLocationBean> parseSogouLocation(String content) {
	    SogouRegeocoder regeocoder = JSON.parseObject(content, SogouRegeocoder.class);
	    // Takes the list stored under data inside the wrapper's response map, e.g. a body whose
	    // response object holds a data array of location entries.
	    return (ArrayList<SogouLocationBean>) regeocoder.getResponse().get(KEY_RESPONSE_DATA);
	}
	
}
