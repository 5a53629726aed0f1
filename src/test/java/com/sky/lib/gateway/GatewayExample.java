package com.sky.lib.gateway;

import static com.sky.lib.gateway.PhoneWifi.network;

import android.net.wifi.ScanResult;

import com.sky.lib.gateway.bean.VO.ConfigWifiVO;
import com.sky.lib.gateway.stub.GatewayStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The example: a calling app's part, with Robolectric as the phone and the gateway stand-in from
 * stubs/ as the gateway. Run it with `mvn -q test -Dtest=GatewayExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayExample {

    @Test
    public void run() throws Exception {
        // try-with-resources closes the stub, so its fixed port is free for the next run or test.
        try (GatewayStub gateway = new GatewayStub("1A2B3C4D", "A1B2C3D4E5F6")) {
            PhoneWifi phone = new PhoneWifi();
            phone.scan(network("SkyworthHA_7F21", "aa:bb:cc:00:00:01", "[ESS]"),
                    network("Guest", "aa:bb:cc:00:00:02", "[ESS]"),
                    network("Home", "aa:bb:cc:00:00:03", "[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]"));
            // The phone starts on Home, the same network it will later hand the gateway.
            phone.connectTo("Home");

            // Must come first and on the main thread, which under Robolectric is the test thread.
            GatewayInterface.gatewayInit(RuntimeEnvironment.getApplication());
            // Tag 1 should list only SkyworthHA_7F21, tag 2 Guest and Home, and tag 3 all three in
            // scan order.
            for (int tag = 1; tag <= 3; tag++) {
                System.out.println("getWifiList(" + tag + "): " + ssids(GatewayInterface.getWifiList(tag)));
            }
            // get(0) throws IndexOutOfBoundsException if no scanned SSID is a gateway hotspot.
            ScanResult gatewayHotspot = GatewayInterface.getWifiList(1).get(0);
            // An exact SSID match; with no match this gives null, and home.SSID on the next line
            // would throw.
            ScanResult home = GatewayInterface.getWifiListBySsid("Home");
            System.out.println("getWifiListBySsid(\"Home\"): " + home.SSID + " " + home.BSSID + " " + home.capabilities);

            ConfigWifiVO vo = new ConfigWifiVO();
            vo.setGatewayScanResult(gatewayHotspot);
            vo.setConfigWifiScanResult(home);
            vo.setConfigWifiPassword("home-pass-123");
            vo.setYunHost("cloud.example.com");
            GatewayInterface.configGatewayWifi(vo, phone.listener());
            // Prints the listener's text, or null if 30 seconds pass without an answer.
            System.out.println(phone.play(gatewayHotspot.SSID, home.SSID, gateway));

            System.out.println("the gateway stand-in received: cloud host " + gateway.getYunHost()
                    + ", Wi-Fi SSID " + gateway.getSsid() + ", password " + gateway.getPassword()
                    + ", BSSID " + gateway.getBssid() + ", encryption code " + gateway.getEncryptType());
        }
    }

    /**
     * Joins the SSIDs with ", " inside brackets; testing sb.length() skips the separator before
     * the first SSID.
     */
    private static String ssids(List<ScanResult> scanResults) {
        StringBuilder sb = new StringBuilder();
        for (ScanResult scanResult : scanResults) {
            sb.append(sb.length() == 0 ? "" : ", ").append(scanResult.SSID);
        }
        return "[" + sb + "]";
    }
}
