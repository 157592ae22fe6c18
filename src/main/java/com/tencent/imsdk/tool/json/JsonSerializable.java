/*
 * Copies values between a subclass's @JsonProp fields and a JSONObject by reflection. Parsing runs
 * from the constructors through fromJSONObject and readValue; writing runs from toJSONString
 * through toJSONObject. Both walk from the runtime class up through its superclasses.
 */
package com.tencent.imsdk.tool.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Maps each field marked with @JsonProp, in this class and every class above it, to the key the annotation names,
 * both ways. A field that is itself a JsonSerializable is written and read as a nested object.
 */
public abstract class JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JsonSerializable(JSONObject json) throws JSONException {
        fromJSONObject(json);
    }

    private void fromJSONObject(JSONObject json) throws JSONException {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonProp prop = field.getAnnotation(JsonProp.class);
                // A key that is missing or JSON null leaves the field at its current value rather
                // than failing; static fields are never touched.
                if (prop == null || !json.has(prop.name()) || json.isNull(prop.name())
                        || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(this, readValue(field.getType(), json, prop.name()));
                } catch (ReflectiveOperationException e) {
                    throw new JSONException("can not set " + field.getName() + ": " + e);
                }
            }
        }
    }

    private static Object readValue(Class<?> type, JSONObject json, String key)
            throws JSONException, ReflectiveOperationException {
        if (type == int.class) return json.getInt(key);
        if (type == String.class) return json.getString(key);
        // A nested type needs a public constructor taking a JSONObject; without one getConstructor
        // throws, and fromJSONObject reports that as a JSONException.
        if (JsonSerializable.class.isAssignableFrom(type))
            return type.getConstructor(JSONObject.class).newInstance(json.getJSONObject(key));
        // Any other type gets the raw value from json.get, which field.set must accept as it is.
        return json.get(key);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonProp prop = field.getAnnotation(JsonProp.class);
                // Subclass fields come first in the walk, so when a superclass field names the
                // same key, the has check keeps the subclass value.
                if (prop == null || json.has(prop.name()) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new JSONException("can not read " + field.getName() + ": " + e);
                }
                if (value instanceof JsonSerializable) {
                    value = ((JsonSerializable) value).toJSONObject();
                }
                // Null fields are left out of the output; an int field is always written, 0
                // included.
                if (value != null) {
                    json.put(prop.name(), value);
                }
            }
        }
        return json;
    }

    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }

    /** The form handed to the game's scripts: the same JSON text. */
    public String toUnityString() throws JSONException {
        return toJSONString();
    }
}
