/*
 * Turns any Gson JSON tree into plain Java values: null stays null, primitives become Boolean,
 * String, Integer, Long or Double, arrays become Object[] and objects become maps. Array elements
 * and object values go back to the context as Object, so nested values use whatever the context
 * has for Object, which is this class if it is registered for that type.
 */
package com.ralreno.onloc.common.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonNaturalDeserializer implements JsonDeserializer<Object> {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		if (json.isJsonNull()) {
			return null;
		}
		if (json.isJsonPrimitive()) {
			return handlePrimitive((JsonPrimitive) json);
		}
		if (json.isJsonArray()) {
			return handleArray((JsonArray) json, context);
		}
		return handleObject((JsonObject) json, context);
	}

	private Object handlePrimitive(JsonPrimitive json) {
		if (json.isBoolean()) {
			return json.getAsBoolean();
		}
		if (json.isString()) {
			return json.getAsString();
		}

		// Numbers keep the narrowest fitting type. 7 and 7.0 both pass toBigIntegerExact and
		// become Integer 7. 3000000000 fails intValueExact and becomes Long. 2.5 fails
		// toBigIntegerExact and becomes Double.
		BigDecimal bigDec = json.getAsBigDecimal();
		try {
			bigDec.toBigIntegerExact();
			try {
				return bigDec.intValueExact();
			} catch (ArithmeticException e) {
			}
			return bigDec.longValue();
		} catch (ArithmeticException e) {
		}
		return bigDec.doubleValue();
	}

	private Object handleArray(JsonArray json, JsonDeserializationContext context) {
		Object[] array = new Object[json.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = context.deserialize(json.get(i), Object.class);
		}
		return array;
	}

	private Object handleObject(JsonObject json, JsonDeserializationContext context) {
		// LinkedHashMap keeps the keys in the order the JSON object yields them.
		Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			map.put(entry.getKey(), context.deserialize(entry.getValue(), Object.class));
		}
		return map;
	}
}
