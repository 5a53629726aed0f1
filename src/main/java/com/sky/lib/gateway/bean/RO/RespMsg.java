/*
 * Builds the JSON text that the library hands its caller. buildRespMsg takes any code and message
 * and leaves data null, while buildRespMsgWithData always uses code 0 and "success". The private
 * constructor means every instance comes from these two builders, which serialize it at once.
 */
package com.sky.lib.gateway.bean.RO;

import com.sky.lib.gateway.utils.JsonUtil;

/**
 * The text that the library gives its caller: the JSON of a code, a message and, on success, the
 * data (a JSON string of its own).
 */
public class RespMsg {
    private static final int SUCCESS_CODE = 0;
    private static final String SUCCESS_MSG = "success";

    private final int code;
    private final String msg;
    private final String data;

    private RespMsg(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static String buildRespMsg(int code, String msg) {
        return JsonUtil.beanToJsonString(new RespMsg(code, msg, null));
    }

    /**
     * data goes in as a string, so the caller gets JSON inside JSON and must parse the data field
     * a second time, as ConfigGatewayWifiTest does.
     */
    public static String buildRespMsgWithData(String data) {
        return JsonUtil.beanToJsonString(new RespMsg(SUCCESS_CODE, SUCCESS_MSG, data));
    }
}
