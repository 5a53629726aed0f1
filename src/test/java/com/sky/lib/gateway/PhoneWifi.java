/*
 * Plays the phone's part for the tests and the example through Robolectric's ShadowWifiManager.
 * scan sets the results the library reads, and connectTo sets the reported connection. play steps
 * the main looper while acting out the joins that the library waits for. listener stores the
 * library's callback in answer, which play polls, and respMsg parses the JSON that callback
 * carries. Create a PhoneWifi before gatewayInit, because its constructor resets the library's
 * statics.
 */
package com.sky.lib.gateway;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.lib.gateway.listener.ProListener;
import com.sky.lib.gateway.manager.GatewayConfigWifiManager;
import com.sky.lib.gateway.stub.GatewayStub;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The phone's Wi-Fi under Robolectric, for the tests and the example: its scan results and its connection. */
public final class PhoneWifi {
    /**
     * The shadow of the application's WifiManager service; it controls what the library's manager
     * calls see.
     */
    private final ShadowWifiManager wifi;
    /** What the listener last heard: "onSuccess: " or "onFail: " and its text. */
    public final AtomicReference<String> answer = new AtomicReference<>();

    public PhoneWifi() {
        // The library keeps its init and its manager in statics, which outlive a test's application.
        ReflectionHelpers.setStaticField(GatewayInterface.class, "gatewayContext", null);
        ReflectionHelpers.setStaticField(GatewayConfigWifiManager.class, "configWifiManager", null);
        wifi = shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class));
    }

    public static ScanResult network(String ssid, String bssid, String capabilities) {
        // Only SSID, BSSID and capabilities are set; every other field keeps its default.
        ScanResult scanResult = new ScanResult();
        scanResult.SSID = ssid;
        scanResult.BSSID = bssid;
        scanResult.capabilities = capabilities;
        return scanResult;
    }

    public void scan(ScanResult... scanResults) {
        wifi.setScanResults(Arrays.asList(scanResults));
    }

    public void connectTo(String ssid) {
        // A fresh WifiInfo on each call, so only the SSID changes what the library reads.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        wifi.setConnectionInfo(wifiInfo);
    }

    /**
     * Runs the main looper until the listener answers, or 30 seconds pass: the phone joins the
     * gateway hotspot once the library has enabled it, and goes back home once the gateway has its Wi-Fi.
     */
    public String play(String gatewaySsid, String homeSsid, GatewayStub gateway) throws InterruptedException {
        // This is a wall-clock limit, while idleFor moves the looper's simulated clock 500 ms per
        // round; the 50 ms sleep gives other threads real time to reach the stub.
        long end = System.currentTimeMillis() + 30000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            Pair<Integer, Boolean> enabled = wifi.getLastEnabledNetwork();
            // The check on the stub comes first: once it holds an SSID, the phone goes home even
            // though the hotspot is still the last enabled network.
            if (gateway.getSsid() != null) {
                connectTo(homeSsid);
            } else if (enabled != null) {
                WifiConfiguration config = wifi.getWifiConfiguration(enabled.first);
                // contains rather than equals, because the configuration stores the SSID in
                // quotes, as WirelessUtil sets it.
                if (config != null && config.SSID.contains(gatewaySsid)) {
                    connectTo(gatewaySsid);
                }
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        // Null if 30 seconds pass without an answer.
        return answer.get();
    }

    public ProListener listener() {
        // Each callback overwrites answer, so play sees only the latest, with the object turned to
        // text by string concatenation.
        return new ProListener() {
            @Override
            public void onSuccess(Object object) {
                answer.set("onSuccess: " + object);
            }

            @Override
            public void onFail(String errorMsg) {
                answer.set("onFail: " + errorMsg);
            }
        };
    }

    /** The JSON that RespMsg gives, parsed. */
    public static JsonObject respMsg(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
