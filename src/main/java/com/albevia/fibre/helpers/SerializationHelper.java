package com.albevia.fibre.helpers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Helper class for serialization
 */
public abstract class SerializationHelper {

    /**
     * Serialize an object
     * @param <T> Any type to serialize
     */
    public static <T> String serializeToJSONString(T object) {
        Gson gson = new GsonBuilder().create();

        String jsonString = gson.toJson(object);

        return jsonString;
    }

    /**
     * Deserialize a string, returning null when it cannot be parsed
     * @param tClass The type to deserialize
     * @param <T> Any type to deserialize to
     */
    public static <T> T deserializeFromJSONString(Class<T> tClass, String jsonString){
        Gson gson = new GsonBuilder().create();

        T x = null;
        try {
            x = gson.fromJson(jsonString, tClass);
        }catch(Exception e) {
            Log.e("deserializeJSON", e.getMessage());
        }

        return x;
    }

    /**
     * Get a string value from a json object, or null when the key is missing
     */
    public static String getString(JsonObject element, String key){
        JsonElement jsonElement = element.get(key);

        return getString(jsonElement);
    }

    /**
     * Get an integer value from a json object, or null when the key is missing
     */
    public static Integer getInt(JsonObject element, String key){
        JsonElement jsonElement = element.get(key);

        return getInt(jsonElement);
    }

    public static String getString(JsonElement element){
        if(element == null){
            return null;
        }
        // Throws when the element is not a primitive, for example an object, an array or JSON
        // null.
        return element.getAsString();
    }

    public static Integer getInt(JsonElement element){
        if(element == null){
            return null;
        }
        // Throws when the element cannot be read as an int.
        return element.getAsInt();
    }

}
