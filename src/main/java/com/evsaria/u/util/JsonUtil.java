/*
 * Maps between org.json values and model objects by reflection. toEntity creates an instance
 * through its no-arg constructor and fills each declared field, up through its superclasses, from
 * the JSON key of the same name. It uses toValue, which converts each value to the field's type
 * and recurses into nested objects and lists. toJson goes the other way: strings, numbers and
 * booleans stay as they are, collections become arrays, and other objects become JSON objects of
 * their non-null fields. The public methods parse or print strings around these.
 */
package com.evsaria.u.util;

import com.evsaria.u.model.ShopComments;
import com.evsaria.u.model.TakeOutSetting;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON <-> model. JSON keys are the Java FIELD names (not the setters), e.g. ShopComments.Total or
 * ItemOrderODish's two fields ordercode and orderCode; fields are read and written directly, and
 * private no-arg constructors are used.
 */
public class JsonUtil {

	/**
	 * @return the items of a JSON array; an empty list for a null or empty json
	 */
	public static <T> List<T> getListByJsonString(String json, Class<T> cls) throws JSONException {
		// A new list is returned each time, so callers may add to it.
		List<T> list = new ArrayList<T>();
		if (json == null || json.trim().length() == 0)
			return list;
		// Throws JSONException when json is not an array, e.g. when it is an object.
		JSONArray array = new JSONArray(json);
		// Each element is converted by toValue; a JSON null element is added as null, since
		// cls.cast accepts null.
		for (int i = 0; i < array.length(); i++)
			list.add(cls.cast(toValue(array.get(i), cls, cls)));
		return list;
	}

	/**
	 * @return an instance of cls filled from a JSON object
	 */
	public static Object getEntityByJsonString(String json, Class<?> cls) throws JSONException {
		if (json == null)
			throw new JSONException("null json");
		return toEntity(new JSONObject(json), cls);
	}

	/**
	 * Primitive fields are never null, so a User with only name set is still written with memberId
	 * 0 and integral 0.
	 */
	public static String getJsonStringByEntity(Object entity) {
		return toJson(entity).toString();
	}

	/**
	 * Each element is converted as in getJsonStringByEntity, and null elements become JSON null.
	 */
	public static String getJsonStringByList(List<?> list) {
		return toJson(list).toString();
	}

	/**
	 * @return the strings of a JSON array of strings; an empty list for a null or empty json
	 */
	public static List<String> getListString(String json) throws JSONException {
		// Elements are turned into text with toString, so [1, true] gives "1" and "true".
		return getListByJsonString(json, String.class);
	}

	/**
	 * @return null when json is not a TakeOutSetting object
	 */
	public static TakeOutSetting getTakeOutSetting(String json) {
		try {
			return (TakeOutSetting) getEntityByJsonString(json, TakeOutSetting.class);
		} catch (Exception e) {
			// Any Exception, including the RuntimeExceptions that toEntity throws, is printed and
			// turned into null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return null when json is not a ShopComments object
	 */
	public static ShopComments getShopComments(String json) {
		try {
			return (ShopComments) getEntityByJsonString(json, ShopComments.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---------------------------------------------------------- JSON -> Java

	private static Object toEntity(JSONObject obj, Class<?> cls) throws JSONException {
		Object entity;
		try {
			// getDeclaredConstructor also finds private constructors, and setAccessible lets
			// newInstance call them.
			Constructor<?> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			// Wrapped as unchecked, so callers that catch only JSONException do not see it.
			throw new RuntimeException("no usable no-arg constructor in " + cls.getName(), e);
		}
		// If a superclass declares a field with the same name as a subclass field, it is filled
		// from the same key.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// A field without a matching key keeps the value its initializer gave it.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !obj.has(field.getName()))
					continue;
				// The field's generic type is passed so that a List<Dish> field gets Dish
				// elements.
				Object value = toValue(obj.get(field.getName()), field.getType(), field.getGenericType());
				// A JSON null or an unreadable number leaves a primitive at its default.
				if (value == null && field.getType().isPrimitive())
					continue;
				try {
					field.setAccessible(true);
					field.set(entity, value);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return entity;
	}

	private static Object toValue(Object json, Class<?> type, Type genericType) throws JSONException {
		// JSONObject.NULL is org.json's marker for a JSON null and becomes Java null.
		if (json == null || json == JSONObject.NULL)
			return null;
		// A String field takes any JSON value as text, so the number 12 becomes "12".
		if (type == String.class)
			return json.toString();
		// Numbers may arrive as numbers or as numeric strings; "12.7" in an int field gives 12,
		// because intValue truncates.
		if (type == int.class || type == Integer.class) {
			Number n = toNumber(json);
			return n == null ? null : Integer.valueOf(n.intValue());
		}
		if (type == long.class || type == Long.class) {
			Number n = toNumber(json);
			return n == null ? null : Long.valueOf(n.longValue());
		}
		if (type == double.class || type == Double.class) {
			Number n = toNumber(json);
			return n == null ? null : Double.valueOf(n.doubleValue());
		}
		if (type == float.class || type == Float.class) {
			Number n = toNumber(json);
			return n == null ? null : Float.valueOf(n.floatValue());
		}
		if (type == boolean.class || type == Boolean.class) {
			if (json instanceof Boolean)
				return json;
			// A number counts as true when it is non-zero, including the string "1"; any other
			// string is true only if it reads "true", in any case.
			Number n = toNumber(json);
			return n != null ? Boolean.valueOf(n.intValue() != 0) : Boolean.valueOf(json.toString());
		}
		// Only a JSON array fills a collection field, and the result is always an ArrayList, so
		// the field's declared type must accept one.
		if (Collection.class.isAssignableFrom(type) && json instanceof JSONArray) {
			Type elementType = Object.class;
			// The element type comes from the field's declaration, so List<String> gives String; a
			// raw List keeps Object, and its elements stay as raw org.json values.
			if (genericType instanceof ParameterizedType)
				elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
			// A nested generic such as List<List<String>> is not a Class, so its inner arrays are
			// kept as JSONArray.
			Class<?> elementClass = elementType instanceof Class ? (Class<?>) elementType : Object.class;
			JSONArray array = (JSONArray) json;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
				list.add(toValue(array.get(i), elementClass, elementType));
			return list;
		}
		// A JSON object becomes a new instance of the target type, built by toEntity.
		if (json instanceof JSONObject && type != Object.class)
			return toEntity((JSONObject) json, type);
		// Any value already of the target type is returned unchanged, for example any value for an
		// Object field.
		if (type.isInstance(json))
			return json;
		// An array or a number given for a model-class field ends here.
		throw new JSONException("cannot read " + json + " as " + type.getName());
	}

	private static Number toNumber(Object json) {
		if (json instanceof Number)
			return (Number) json;
		try {
			// Text is trimmed and parsed as a double, so " 3 " and "3.0" both read as 3; anything
			// else gives null.
			return Double.valueOf(json.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------------------------------------------------------- Java -> JSON

	private static Object toJson(Object value) {
		// Gives JSON null for null elements of a collection; null fields never get here.
		if (value == null)
			return JSONObject.NULL;
		if (value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		// A char becomes a one-letter string.
		if (value instanceof Character)
			return value.toString();
		// Only a Collection maps to a JSON array; a Java array falls through and becomes an empty
		// object, because array classes declare no fields.
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value)
				array.put(toJson(item));
			return array;
		}
		JSONObject obj = new JSONObject();
		try {
			// Walks from the runtime class up to Object, subclass first, and the obj.has check
			// means a subclass field hides a superclass field of the same name.
			for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
						continue;
					// setAccessible lets private fields be read.
					field.setAccessible(true);
					Object fieldValue = field.get(value);
					// null fields are left out
					if (fieldValue != null && !obj.has(field.getName()))
						obj.put(field.getName(), toJson(fieldValue));
				}
			}
		} catch (Exception e) {
			// Reflection failures, and a JSONException from obj.put, are rethrown unchecked.
			throw new RuntimeException(e);
		}
		return obj;
	}
}
