/*
 * Maps org.json objects onto plain Java objects by reflection. parseObject builds the target with
 * its no-argument constructor, walks its public non-final fields and takes each JSON key from a
 * JsonKey annotation or else the field name. Primitives and strings are set directly, other class
 * types recurse into parseObject, and List or array fields go to parseJsonList or parseJsonArray,
 * which need a JsonArrayElement annotation and call parseObject back for each JSON object element.
 * Failures are printed and skipped rather than thrown, so callers can get null or a partly filled
 * object.
 */
package com.zaldaria.enjoybetlite.tools;

import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json2JavaTool {
    /**
     * Overrides the JSON key read for a field; without it getJsonKey uses the Java field name.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonKey {
        String key();
    }

    /**
     * Names the element class for List and array fields; without it parseJsonList and
     * parseJsonArray return null and parseObject leaves the field at its initial value.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonArrayElement {
        Class clazz();
    }

    /**
     * Hook parseObject calls on each new instance after its field loop ends.
     */
    public interface Initializable {
        void initialize();
    }

    public static String getJsonKey(Field field) {
        JsonKey jsonKey = field.getAnnotation(JsonKey.class);
        if (jsonKey == null)
            return field.getName();
        else
            return jsonKey.key();
    }


    /**
     * Builds a typed array of jae.clazz sized to the JSON array; JSON object elements are parsed
     * recursively, other values are stored as they are, and an element that fails is printed and
     * its slot keeps the array default.
     */
    public static Object[] parseJsonArray(Field field, JSONObject jobj) {
        JsonArrayElement jae = field.getAnnotation(JsonArrayElement.class);
        if (jae == null) return null;
        JSONArray jarr;
        Class clazz = jae.clazz();
        try {
            // getJSONArray throws when the key is absent or not an array, so the catch below
            // returns null and the field stays untouched.
            jarr = jobj.getJSONArray(getJsonKey(field));
            if (jarr == null) return null;
            int sz = jarr.length();
            Object array = Array.newInstance(clazz, sz);
            for (int i=0; i<sz; i++){
                try {
                    Object elem = jarr.get(i);
                    Object tempobj;
                    if (elem instanceof JSONObject) {
                        tempobj = parseObject(clazz, (JSONObject)elem);
                        if (tempobj == null) continue;
                    } else {
                        tempobj = elem;
                    }
                    // A value of the wrong type fails the cast and only that slot is skipped:
                    // ["a", 1] into String[] gives {"a", null}.
                    Array.set(array, i, clazz.cast(tempobj));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            return (Object[]) array;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same key lookup as parseJsonArray, but collects into an ArrayList and does not check element
     * types against clazz.
     */
    public static List parseJsonList(Field field, JSONObject jobj) {
        JsonArrayElement jae = field.getAnnotation(JsonArrayElement.class);
        if (jae == null) return null;
        JSONArray jarr;
        Class clazz = jae.clazz();
        try {
            jarr = jobj.getJSONArray(getJsonKey(field));
            if (jarr == null) return null;
            List tempList = new ArrayList<>();
            // an element that fails stops the parse; the elements read so far are kept
            try {
                int sz = jarr.length();
                for (int i=0; i<sz; i++){
                    Object elem = jarr.get(i);
                    Object tempobj;
                    if (elem instanceof JSONObject) {
                        tempobj = parseObject(clazz, (JSONObject)elem);
                        // Elements whose parseObject result is null are dropped, so the list can
                        // be shorter than the JSON array.
                        if (tempobj == null) continue;
                    } else {
                        tempobj = elem;
                    }
                    tempList.add(tempobj);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return tempList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Needs a no-argument constructor the caller can reach; if creating the instance fails, the
     * error is logged and null is returned.
     */
    public static <T> T parseObject(Class<T> clazz, JSONObject jobj) {
        T ret = null;
        try {
            ret = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (ret == null) {
            Log.e("Json2JavaTool", "类"+clazz.getSimpleName()+"未能实例化！！");
            return null;
        }
        // getFields returns only public fields, inherited ones included, so private fields are
        // never filled.
        Field[] fields = clazz.getFields();
        try {
            for (Field field : fields){
                // Final fields cannot be assigned here and keep their declared value.
                if (Modifier.isFinal(field.getModifiers())) continue;
                String keyName = getJsonKey(field);
                // isNull is true for an absent key and for JSON null, so the field keeps its
                // default, e.g. UpdateMessage.version_num stays "".
                if(jobj.isNull(keyName)) continue;
                field.setAccessible(true);
                Class type = field.getType();
                if (type.equals(int.class)) {
                    // optInt coerces numeric strings: "12" becomes 12, while "abc" becomes 0.
                    field.setInt(ret, jobj.optInt(keyName));
                } else if (type.equals(long.class)) {
                    field.setLong(ret, jobj.optLong(keyName));
                } else if (type.equals(boolean.class)) {
                    field.setBoolean(ret, jobj.optBoolean(keyName));
                } else if (type.equals(float.class)) {
                    // A value that is not a number reaches optDouble's fallback and becomes NaN.
                    field.setFloat(ret, (float) jobj.optDouble(keyName));
                } else if (type.equals(double.class)) {
                    field.setDouble(ret, jobj.optDouble(keyName));
                } else if (type.equals(String.class)){
                    // Any JSON value is turned into text, so 5 becomes "5" and a nested object
                    // becomes its JSON text.
                    Object tval = jobj.opt(keyName);
                    if (tval == null) continue;
                    field.set(ret, tval.toString());
                } else if (List.class.isAssignableFrom(type)){
                    List tempList;
                    tempList = parseJsonList(field, jobj);
                    if(tempList == null) continue;
                    field.set(ret, tempList);
                } else if (type.isArray()) {
                    Object[] objArr = parseJsonArray(field, jobj);
                    if(objArr == null) continue;
                    field.set(ret, objArr);
                } else if (type.isInterface()) {

                } else {
                    // getJSONObject throws if the value is not an object; that exception is caught
                    // outside the loop, so every later field is left unfilled.
                    JSONObject tempObj = jobj.getJSONObject(keyName);
                    if (tempObj == null) continue;
                    // A nested type that cannot be created yields null, and that null is still
                    // assigned.
                    Object tempRet =parseObject(type, tempObj);
                    field.set(ret, tempRet);
                }
            }
        } catch (IllegalAccessException e) {
            // Like JSONException, this ends the whole field loop rather than one field.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 在这做初始化
        if (Initializable.class.isAssignableFrom(clazz)) ((Initializable)ret).initialize();
        // If the loop ended early, the object is returned partly filled and initialize() has
        // already run on it.
        return ret;
    }

}
