/*
 * Small helpers for checking strings and pulling one field out of a list of ParaValue.
 */
package cn.evdevan.gxy.util;

import cn.evdevan.gxy.bean.ParaValue;

import java.util.List;

public class CommTools {
	
    /**
     * Treats null, the empty string and the literal text "undefined" as empty; other strings,
     * including whitespace, count as filled.
     */
    public static boolean strIsEmpty(String str)
    {
    	if (null == str)
    	{
    		return true;
    	}
    	
    	if ("".equals(str))
    	{
    		return true;
    	}
    	
    	if (str == "")
    	{
    		return true;
    	}
    	
    	if (str.length() < 1)
    	{
    		return true;
    	}
    	
    	if ("undefined".equals(str))
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    // 有任何一个串为空
    public static boolean strIsEmpty(String... params)
    {
    	// Stops at the first empty argument; zero arguments give false.
    	for (String param : params)
    	{
    		if (CommTools.strIsEmpty(param))
    		{
    			return true;
    		}
    	}
    	return false;
    }
    
	public static String[] getStrings(List<ParaValue> paraValues, int index) {
		int size = paraValues.size();
		String[] strings = new String[size];
		
		// Index 0 copies each item's para, and any other index its value, into an array of the
		// same size and order.
		if (0 == index)
		{
			for (int i = 0; i < size; i++) {
				strings[i] = paraValues.get(i).getPara();
			}
		}else{
			for (int i = 0; i < size; i++) {
				strings[i] = paraValues.get(i).getValue();
			}
		}
		return strings;
	}
	
}
