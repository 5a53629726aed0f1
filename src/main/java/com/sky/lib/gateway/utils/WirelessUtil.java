/*
 * Wraps Android's WifiManager for the library. It reads scan results, split by whether the SSID
 * contains GatewayInterface.SKYWORTH_HA, and reads the current SSID. It builds a configuration for
 * a network and adds and enables it. It also maps a network's capabilities string to the gateway's
 * encryption code. Each method calls the manager directly, and the only state kept is the manager
 * itself.
 */
package com.sky.lib.gateway.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sky.lib.gateway.GatewayInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi, over Android's WifiManager.
 */
public class WirelessUtil {
    /** 所有热点 */
    public static final int TAG_ALL = 3;
    /** 网关热点 */
    private static final int TAG_GATEWAY = 1;
    /** 可供网关连接的热点 */
    private static final int TAG_CONFIG = 2;
    /** The encryption codes that CnRequestSetWifi sends. */
    private static final String PASSWORD_TYPE_OPEN = "00";
    private static final String PASSWORD_TYPE_SECURED = "05";

    private final WifiManager wifiManager;

    public WirelessUtil(Context context) {
        // The manager comes from the application context, whatever context is passed in; under
        // Robolectric this is the service whose shadow PhoneWifi controls.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Tag 3 gives every scanned network, 1 the gateway hotspots (SSID contains SKYWORTH_HA), 2 the
     * rest; any other tag an empty list.
     */
    public ArrayList<ScanResult> getWifiList(int tag) {
        ArrayList<ScanResult> list = new ArrayList<>();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // A null scan list gives an empty list, so this method never returns null.
        if (scanResults == null) {
            return list;
        }
        for (ScanResult scanResult : scanResults) {
            // The match is case-sensitive and may fall anywhere in the SSID.
            boolean gateway = scanResult.SSID.contains(GatewayInterface.SKYWORTH_HA);
            // Every list keeps the scan order, and tags 1 and 2 split the scan with no overlap.
            if (tag == TAG_ALL || (tag == TAG_GATEWAY && gateway) || (tag == TAG_CONFIG && !gateway)) {
                list.add(scanResult);
            }
        }
        return list;
    }

    /** The connected network's SSID without its quotes; never null. */
    public String getCurrentSSid() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return "";
        }
        // Android reports a known SSID wrapped in double quotes; removing every quote turns
        // "\"Home\"" into "Home".
        return wifiInfo.getSSID().replace("\"", "");
    }

    /** Type 0 is an open network; any other a WPA/WPA2 one with the password. */
    public WifiConfiguration createWifiConfig(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration reads a quoted SSID or key as text rather than hex, so both get quotes
        // here.
        config.SSID = "\"" + ssid + "\"";
        // Only 0 means open, and the password is then ignored; any other type, WEP included, is
        // set up as WPA-PSK.
        if (type == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /** Adds the network, connects to it and returns its id. */
    public int enableNetWork(WifiConfiguration config) {
        // addNetwork gives -1 when it fails, and that -1 goes on to enableNetwork and is returned
        // as the id; true asks Android to connect to this network and turn off the other saved
        // ones.
        int netId = wifiManager.addNetwork(config);
        wifiManager.enableNetwork(netId, true);
        return netId;
    }

    public void removeNetwork(int netId) {
        wifiManager.removeNetwork(netId);
    }

    public boolean wifiEnable() {
        return wifiManager.isWifiEnabled();
    }

    public void closeWifi() {
        wifiManager.setWifiEnabled(false);
    }

    public void reConnected() {
        wifiManager.reconnect();
    }

    /** The gateway's encryption code for a network's capabilities, such as "[WPA2-PSK-CCMP][ESS]". */
    public String getPasswordType(String capabilities) {
        // matches needs the whole string to fit, hence the .* on each side: "[WPA2-PSK-CCMP][ESS]"
        // contains PSK and gives 05, while "[ESS]" and null give 00.
        if (capabilities != null && capabilities.matches(".*(WEP|PSK|EAP|SAE).*")) {
            return PASSWORD_TYPE_SECURED;
        }
        return PASSWORD_TYPE_OPEN;
    }
}
