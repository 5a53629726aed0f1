/*
 * Holds fixed error codes 1001 to 1005 with their messages. The tests compare only the code, which
 * they read from the RespMsg JSON that a ConfigWifiException carries as its message.
 */
package com.sky.lib.gateway.enums;

/**
 * 错误码
 */
public enum ErrorEnums {
    /**
     * One code covers both a null context and a call from a thread other than the main one, as
     * GatewayInterfaceTest checks.
     */
    INIT_ERROR(1001, "gatewayInit needs a context and the main thread"),
    INIT_FIRST(1002, "call gatewayInit first"),
    PARAM_NULL(1003, "a required parameter is missing"),
    GATEWAY_SSID_ERROR(1004, "the gateway SSID does not contain SkyworthHA"),
    CONNECT_GATEWAY_WIFI_ERROR(1005, "could not connect to the gateway's Wi-Fi");

    private final int code;
    private final String msg;

    ErrorEnums(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
