/*
 * Turns lists of CaseDetails entries into the lookups a case form needs. getkey orders label
 * strings by their numeric keys, and getDetailsDataAndsetSubmitData groups entries under those
 * labels by subtype while filling the caller's map with each entry's display name and value. The
 * remaining methods scan the same list by key to fetch one entry's type, units, name or
 * multi-select flag, or the option keys and values parsed from its JSON value.
 */
package cn.evdevan.gxy.service;

import android.text.TextUtils;

import cn.evdevan.gxy.bean.BingliItem;
import cn.evdevan.gxy.bean.CaseDetails;
import cn.evdevan.gxy.bean.KeyValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseDataService {

	/**
	 * Keys are one-based positions, so key "1" is inserted at index 0; because add(index, value)
	 * needs index at most the current size, an empty value that gets skipped makes any higher key
	 * throw, and a non-numeric key throws NumberFormatException.
	 */
	public static List<String> getkey(List<KeyValue> kv){			
		List<String> keyArr = new ArrayList<String>();
		for(int j = 0; j < kv.size(); j++ ){
			KeyValue key = kv.get(j);
			String value = key.getValue();
			int position = Integer.parseInt(key.getKey())-1;
			if(!TextUtils.isEmpty(value))
				keyArr.add(position,value);
		}
		return keyArr;
	}

	/**
	 * For each tag at index i, collects in list order the entries whose subtype is the string i+1
	 * and stores them under the tag's name; map additionally receives each matched entry's name
	 * mapped to its shown value or an empty string.
	 */
	public static Map<String,List<BingliItem>> getDetailsDataAndsetSubmitData(List<String> tag,List<CaseDetails> details,Map<String,String> map ){
		Map<String,List<BingliItem>>map2=new HashMap<String, List<BingliItem>>(); 
		for(int i = 0; i <tag.size();i++){
			List<BingliItem> bing1 = new ArrayList<BingliItem>();
			String name=tag.get(i);	
			String index1=(i+1)+"";
			for (int j=0; j<details.size(); j++){
				CaseDetails detail1=details.get(j);
				if(index1.equals(detail1.getSubtype())){
					int order1 = Integer.parseInt(detail1.getOrder());
					String isMustFillIn=detail1.getIsMust();
					String key=detail1.getKey();
					String values="";
					String chinesename=detail1.getName();
					String type=detail1.getType();
					// Only types "0" and "1" are handled; an entry of any other type is added to
					// neither map.
					if(type.equals("0")){
						Object value=detail1.getValue();
						if (null== value) {
							values="";
						}else {
							values=value.toString();
						}					
						// An empty value still produces an item, showing placeholder text while
						// map gets an empty string.
						if(!TextUtils.isEmpty(values)){
							map.put(chinesename, values);
							bing1.add(new BingliItem(isMustFillIn,key,values+detail1.getUnits()));
						}else {
							map.put(chinesename, "");
							bing1.add(new BingliItem(isMustFillIn, key, "暂无信息录入"));
						}
					}else if(type.equals("1")){
						// Type "1" reads the chosen option instead of the raw value.
						Object val=detail1.getChoose();
						if (null== val) {
							values="";
						}else {
							// Keeps the text between the first and second '=' and drops its last
							// five characters, e.g. "k=abcdefgh" becomes "abc"; text without '='
							// or shorter than five characters after it throws here.
							values=val.toString().split("=")[1];
							values=values.substring(0,values.length()-5);
						}
						if(!TextUtils.isEmpty(values)){
							map.put(chinesename, values);
							bing1.add(new BingliItem(isMustFillIn,key,values+detail1.getUnits()));
						}else {
							map.put(chinesename, "");
							bing1.add(new BingliItem(isMustFillIn, key, "暂无信息录入"));
						}
					}			
				}				
			}
			// A repeated tag name replaces the earlier list.
			map2.put(name, bing1);
		}
		return map2;
	}

	/**
	 * Parses the matching entry's value as a JSON list of KeyValue and returns the values of pairs
	 * whose key and value are both non-empty; returns null when no entry has that key.
	 */
	public  static String[] getSelectedArr(List<CaseDetails> b,String name){		
		List<String> array= new ArrayList<String>();
		
		Type type = new TypeToken<List<KeyValue>>(){}.getType(); 
		for(int j=0; j<b.size(); j++){
			CaseDetails indicators=b.get(j);
			String chooseName=indicators.getKey();
			if(chooseName.equals(name)){
				Object object = indicators.getValue();
				List<KeyValue> KeyValues = new Gson().fromJson(object.toString(), type);
				for (int m = 0; m < KeyValues.size(); m++) {
					KeyValue keyValue = KeyValues.get(m);
					String value=keyValue.getValue();
					if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(keyValue.getKey())){
						array.add(value);
					}				
				}
				return array.toArray(new String[array.size()]);
			}
		}
		return null;		
	}
	
	/**
	 * Returns the type of the first entry whose key equals name, or null; getUnits and
	 * getSelectedEnglishName work the same way.
	 */
	public static String getType(List<CaseDetails> b,String name) {
		for(int j=0; j<b.size(); j++){
			CaseDetails indicators=b.get(j);
			String keys=indicators.getKey();
			if(keys.equals(name)){
				return indicators.getType();
			}
		}
		return null;
	}
	
	public static String getUnits(List<CaseDetails> b,String name) {
		for(int j=0; j<b.size(); j++){
			CaseDetails indicators=b.get(j);
			String keys=indicators.getKey();
			if(keys.equals(name)){
				return indicators.getUnits();
			}
		}
		return null;
	}
	
	
	/**
	 * Unlike the other lookups it keeps scanning after a match, so it returns true if any entry
	 * with that key has a multi flag of "1".
	 */
	public static boolean isMulti(List<CaseDetails> b,String name) {
		for(int j=0; j<b.size(); j++){
			CaseDetails indicators=b.get(j);
			String keys=indicators.getKey();
			if(keys.equals(name)){
				String multi=indicators.getIsMulti();
				if (multi.equals("1")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same parse and filter as getSelectedArr but returns the keys, so both arrays line up index
	 * for index for one entry.
	 */
	public static String[] getkeyArr(List<CaseDetails> b,String name){
		List<String> array= new ArrayList<String>();
		Type type = new TypeToken<List<KeyValue>>(){}.getType(); 
		for(int j=0; j<b.size(); j++){
			CaseDetails indicators=b.get(j);
			String chooseName=indicators.getKey();
			if(chooseName.equals(name)){
				Object object = indicators.getValue();
				List<KeyValue> KeyValues = new Gson().fromJson(object.toString(), type);
				for (int m = 0; m < KeyValues.size(); m++) {
					KeyValue keyValue = KeyValues.get(m);
					String key=keyValue.getKey();
					if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(keyValue.getValue())){
						array.add(key);
					}					
				}
				return array.toArray(new String[array.size()]);
			}
		}
		return null;
	}

	public static String getSelectedEnglishName(List<CaseDetails> b, String name) {
		for(int j=0; j<b.size(); j++){
			CaseDetails indicators=b.get(j);
			String keys=indicators.getKey();
			if(keys.equals(name)){
				return indicators.getName();
			}
		}
		return null;
	}
	
}
