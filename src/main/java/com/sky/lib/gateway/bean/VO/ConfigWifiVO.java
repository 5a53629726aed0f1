/*
 * Request parameters for GatewayInterface.configGatewayWifi. That method rejects the call unless
 * both scan results are non-null and both strings are non-empty.
 */
package com.sky.lib.gateway.bean.VO;

import android.net.wifi.ScanResult;

public class ConfigWifiVO {
    /**
     * configGatewayWifi requires this entry's SSID to contain GatewayInterface's SSID marker
     * constant.
     */
    private ScanResult gatewayScanResult;
    private ScanResult configWifiScanResult;
    /**
     * An empty password is rejected the same as null.
     */
    private String configWifiPassword;
    private String yunHost;

    public ScanResult getGatewayScanResult() {
        return gatewayScanResult;
    }

    public void setGatewayScanResult(ScanResult gatewayScanResult) {
        this.gatewayScanResult = gatewayScanResult;
    }

    public ScanResult getConfigWifiScanResult() {
        return configWifiScanResult;
    }

    public void setConfigWifiScanResult(ScanResult configWifiScanResult) {
        this.configWifiScanResult = configWifiScanResult;
    }

    public String getConfigWifiPassword() {
        return configWifiPassword;
    }

    public void setConfigWifiPassword(String configWifiPassword) {
        this.configWifiPassword = configWifiPassword;
    }

    public String getYunHost() {
        return yunHost;
    }

    public void setYunHost(String yunHost) {
        this.yunHost = yunHost;
    }
}
