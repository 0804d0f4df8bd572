/*
 * Checks JSON text with Gson's parser, and builds ParameterizedType objects so generic target
 * types can be handed to Gson.
 */
package cn.evdevan.gxy.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonUtils {

	// 是否是可解析的 json 对象或数组
	public static boolean isGoodJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		try {
			JsonElement element = JsonParser.parseString(json);
			// Only objects and arrays pass; a bare number or string that parses is still rejected.
			return element.isJsonObject() || element.isJsonArray();
		} catch (JsonParseException e) {
			return false;
		}
	}

	// 泛型类型，如 ModelC<Update>：getType(ModelC.class, Update.class)
	public static ParameterizedType getType(final Class<?> raw, final Type... args) {
		// The owner type is always null, so the result describes a top-level generic class with
		// the given arguments.
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return raw;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return args;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}
}
