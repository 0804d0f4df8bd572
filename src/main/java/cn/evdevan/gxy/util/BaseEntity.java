/*
 * Wraps Gson parsing and serialization so that most failures come back as null instead of an
 * exception.
 */
package cn.evdevan.gxy.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Any exception is printed and turned into null, so a null result can mean either bad input or
	 * JSON null.
	 */
	public static <T> List<T> parseToList(String json, Type type) {
		 List<T> dataList = null;
		try {
			Gson gson = new Gson();
			dataList = gson.fromJson(json, type);
			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T>T parseToT(String json,Class<T> type){
		try {
			Gson gson = new Gson();
			T t =gson.fromJson(json, type);
			return t;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * json字符串转list
	 * @param json
	 * @param type
	 * @return
	 */
	public static <T> List<T> jsonArrayToJava(String json, Type type) {
		// Works like parseToList but fails silently, returning null without printing a stack
		// trace.
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();
		try {
			List<T> dataList = gson.fromJson(json, type);
			return dataList;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * list转json字符串
	 * @param obj
	 * @param type
	 * @return
	 */
	public static String javaToJson(Object obj, Type type) {
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();
		// Any error during serialization is swallowed and gives null.
		try {
			String json = gson.toJson(obj, type);
			return json;
		} catch (Exception e) {
		}
		return null;
	}
	
}
