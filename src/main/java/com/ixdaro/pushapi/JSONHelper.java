/*
 * Converts objects to JSON and back, with a new Gson per call and no stored state.
 */
package com.ixdaro.pushapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON for the stored notification list, through Gson.
 */
public class JSONHelper {

    public static String toJSON(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * Reads a collection whose elements are elementClass, e.g. an ArrayList of NotifyTime.
     */
    public static <T> T parseCollection(String json, Class<T> collectionClass, Class<?> elementClass) {
        // The parameterised type, e.g. ArrayList of NotifyTime, lets Gson build elements of
        // elementClass instead of untyped maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(collectionClass, elementClass).getType());
    }
}
