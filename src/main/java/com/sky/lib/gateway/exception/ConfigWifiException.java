/*
 * Checked exception whose message is the string built by RespMsg.buildRespMsg.
 */
package com.sky.lib.gateway.exception;

public class ConfigWifiException extends Exception {
    public ConfigWifiException(String message) {
        super(message);
    }
}
