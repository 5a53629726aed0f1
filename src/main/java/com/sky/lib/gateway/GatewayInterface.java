/*
 * Static entry point for gateway Wi-Fi setup. gatewayInit stores the context and the
 * GatewayConfigWifiManager in static fields that every other method depends on. configGatewayWifi
 * checks initialization first, then the ConfigWifiVO fields, then the gateway SSID. It throws
 * ConfigWifiException with a RespMsg-built message at the first check that fails, and otherwise
 * hands the request and listener to the manager. getWifiList and getWifiListBySsid read scan
 * results through the same manager.
 */
package com.sky.lib.gateway;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.text.TextUtils;

import com.sky.lib.gateway.bean.RO.RespMsg;
import com.sky.lib.gateway.bean.VO.ConfigWifiVO;
import com.sky.lib.gateway.enums.ErrorEnums;
import com.sky.lib.gateway.exception.ConfigWifiException;
import com.sky.lib.gateway.listener.ProListener;
import com.sky.lib.gateway.manager.GatewayConfigWifiManager;
import com.sky.lib.gateway.utils.WirelessUtil;

import java.util.ArrayList;

/**
 * 网关配网，对外Api入口
 */
public class GatewayInterface {
    /**
     * Substring that the gateway scan result's SSID must contain for configGatewayWifi to go on.
     * The match is case-sensitive and can be at any position.
     */
    public static final String SKYWORTH_HA = "SkyworthHA";
    private static Context gatewayContext;
    /**
     * Set together with gatewayContext by gatewayInit. The other methods check only gatewayContext
     * before they use this field.
     */
    private static GatewayConfigWifiManager gatewayConfigWifiManager;

    /**
     * 网关配置初始化，必须在主线程中执行
     */
    public static void gatewayInit(Context context) throws ConfigWifiException {
        // A null context, or a call from any thread other than main, fails with INIT_ERROR before
        // anything is assigned, so earlier static state is kept.
        if (context == null || Looper.getMainLooper().getThread() != Thread.currentThread()){
            throw new ConfigWifiException(RespMsg.buildRespMsg(ErrorEnums.INIT_ERROR.getCode(),ErrorEnums.INIT_ERROR.getMsg()));
        }
        // A repeated gatewayInit replaces the stored context and calls getInstance again with the
        // new one.
        gatewayContext = context;
        gatewayConfigWifiManager = GatewayConfigWifiManager.getInstance(context);
    }

    /**
     * 配置网关Wifi
     * @param configWifiVO 配置所需要的参数
     * @param proListener 配网结果回调
     */
    public static void configGatewayWifi(ConfigWifiVO configWifiVO, ProListener proListener) throws ConfigWifiException {
        if (gatewayContext == null){
            throw new ConfigWifiException(RespMsg.buildRespMsg(ErrorEnums.INIT_FIRST.getCode(),ErrorEnums.INIT_FIRST.getMsg()));
        }
        if (configWifiVO == null || proListener == null){
            throw new ConfigWifiException(RespMsg.buildRespMsg(ErrorEnums.PARAM_NULL.getCode(),ErrorEnums.PARAM_NULL.getMsg()));
        }
        // All four fields are required. An empty password or cloud host fails with PARAM_NULL, the
        // same as a null one.
        if (configWifiVO.getGatewayScanResult() == null || TextUtils.isEmpty(configWifiVO.getConfigWifiPassword()) || TextUtils.isEmpty(configWifiVO.getYunHost()) || configWifiVO.getConfigWifiScanResult() == null){
            throw new ConfigWifiException(RespMsg.buildRespMsg(ErrorEnums.PARAM_NULL.getCode(),ErrorEnums.PARAM_NULL.getMsg()));
        }
        if (!configWifiVO.getGatewayScanResult().SSID.contains(SKYWORTH_HA)){
            throw new ConfigWifiException(RespMsg.buildRespMsg(ErrorEnums.GATEWAY_SSID_ERROR.getCode(),ErrorEnums.GATEWAY_SSID_ERROR.getMsg()));
        }
        // The outcome arrives through proListener. This method throws only for failures found
        // before this hand-off.
        gatewayConfigWifiManager.configWifi(configWifiVO,proListener);
    }

    /**
     * 获取Wifi列表
     * @param wifiTag 获取热点列表的标志
     */
    public static ArrayList<ScanResult> getWifiList(int wifiTag) throws ConfigWifiException{
        if (gatewayContext == null){
            throw new ConfigWifiException(RespMsg.buildRespMsg(ErrorEnums.INIT_FIRST.getCode(),ErrorEnums.INIT_FIRST.getMsg()));
        }
        return gatewayConfigWifiManager.getWifiList(wifiTag);
    }

    /**
     * 传入Wifi的SSID，获取Wifi列表中对应的Wifi
     */
    public static ScanResult getWifiListBySsid(String wifiSsid) throws ConfigWifiException{
        if (gatewayContext == null){
            throw new ConfigWifiException(RespMsg.buildRespMsg(ErrorEnums.INIT_FIRST.getCode(),ErrorEnums.INIT_FIRST.getMsg()));
        }
        // A null or empty SSID returns null without reading the scan list.
        if (TextUtils.isEmpty(wifiSsid)){
            return null;
        }
        // Every scanned network is searched. The first exact, case-sensitive SSID match wins, and
        // no match returns null.
        ArrayList<ScanResult> wifiScanResultsNormal = gatewayConfigWifiManager.getWifiList(WirelessUtil.TAG_ALL);
        if (wifiScanResultsNormal != null && wifiScanResultsNormal.size() > 0){
            for (ScanResult scanResult : wifiScanResultsNormal){
                if (scanResult.SSID.equals(wifiSsid)){
                    return scanResult;
                }
            }
        }
        return null;
    }

}
