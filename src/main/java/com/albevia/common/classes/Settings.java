package com.albevia.common.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.albevia.common.helpers.Base64Helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Typed access to the SharedPreferences file named preferencesName. The context and preferences
 * are not serialised, so a deserialised instance has neither.
 */
public class Settings implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Context context;
    private transient SharedPreferences preferences;

    public Settings() {
    }

    public Settings(Context context, String preferencesName) {
        this.context = context;
        this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean setString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean setBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean setInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public boolean setFloat(String key, float value) {
        return preferences.edit().putFloat(key, value).commit();
    }

    /**
     * The object stored by setSerializable, or defaultValue if there is none or it can't be read.
     */
    public <T extends Serializable> T getSerializable(Class<T> type, String key, T defaultValue) {
        byte[] bytes = Base64Helper.decodeBase64StringToByteArray(getString(key, null));
        if (bytes == null) {
            return defaultValue;
        }
        try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return type.cast(input.readObject());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Stores the Java-serialised object as Base64 text.
     */
    public boolean setSerializable(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            output.writeObject(value);
        } catch (Exception e) {
            return false;
        }
        return setString(key, Base64Helper.encodeByteArrayToBase64String(bytes.toByteArray()));
    }

    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }

    public boolean clearPreferences() {
        return preferences.edit().clear().commit();
    }
}
