/*
 * Serializes any object to a JSON string, using a new Gson instance on each call.
 */
package com.sky.lib.gateway.utils;

import com.google.gson.Gson;

public class JsonUtil {
    private JsonUtil(){}

    public static String beanToJsonString(Object object){
        return new Gson().toJson(object);
    }
}
