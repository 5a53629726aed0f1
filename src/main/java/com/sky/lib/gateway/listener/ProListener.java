/*
 * Callback pair for gateway requests: success carries a result object, failure a message.
 */
package com.sky.lib.gateway.listener;

public interface ProListener {
    void onSuccess(Object object);
    void onFail(String errorMsg);
}
