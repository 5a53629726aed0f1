package com.sky.lib.gateway.utils;

import com.google.gson.Gson;

public class JsonUtil {
    private JsonUtil(){}

    public static String beanToJsonString(Object object){
        // A new default Gson is built on each call, so null fields are left out.
        Gson gson = new Gson();
        return gson.toJson(object);
    }
}
