package com.ralreno.onloc.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 与对象的转换：对象（实体或 Map/List）转 JSON 串；JSON 串转成由 LinkedHashMap、ArrayList、
 * 字符串、数字与布尔值组成的普通结构（数字按 JsonNaturalDeserializer 的规则转换）。
 */
public class JsonCore {

	private static final Gson WRITER = new GsonBuilder().create();
	private static final Gson READER = new GsonBuilder()
			.registerTypeAdapter(Object.class, new JsonNaturalDeserializer()).create();

	/** 对象转 JSON 串 */
	public static String bean2Json(Object bean) {
		return WRITER.toJson(bean);
	}

	/** JSON 串转 Map / List 等普通结构；空串为 null */
	public static Object getObject(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		return toLists(READER.fromJson(json, Object.class));
	}

	/** JSON 数组串转 List；不是数组时为 null */
	public static List<?> getList(String json) {
		Object obj = getObject(json);
		return obj instanceof List ? (List<?>) obj : null;
	}

	/** JsonNaturalDeserializer 把数组转成 Object[]，这里换成 ArrayList，对象换成 LinkedHashMap（含嵌套的） */
	@SuppressWarnings("unchecked")
	private static Object toLists(Object value) {
		if (value instanceof Object[]) {
			List<Object> list = new ArrayList<Object>(Arrays.asList((Object[]) value));
			for (int i = 0; i < list.size(); i++) {
				list.set(i, toLists(list.get(i)));
			}
			return list;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (List<Object>) value) {
				list.add(toLists(item));
			}
			return list;
		}
		if (value instanceof Map) {
			// callers read objects as LinkedHashMap (in the reply's order)
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				map.put(entry.getKey(), toLists(entry.getValue()));
			}
			return map;
		}
		return value;
	}
}
