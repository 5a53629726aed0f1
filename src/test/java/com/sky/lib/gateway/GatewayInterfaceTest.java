/*
 * Covers the library's entry checks and its Wi-Fi list queries. Every call before a successful
 * gatewayInit fails with INIT_FIRST. gatewayInit with a null context, or from another thread,
 * fails with INIT_ERROR and leaves the library uninitialised. The list calls filter the scan that
 * PhoneWifi sets. Errors arrive as a ConfigWifiException whose message is RespMsg JSON, and
 * assertError parses that message for its code.
 */
package com.sky.lib.gateway;

import static com.sky.lib.gateway.PhoneWifi.network;
import static com.sky.lib.gateway.PhoneWifi.respMsg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.net.wifi.ScanResult;

import com.sky.lib.gateway.bean.VO.ConfigWifiVO;
import com.sky.lib.gateway.enums.ErrorEnums;
import com.sky.lib.gateway.exception.ConfigWifiException;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GatewayInterfaceTest {
    /**
     * A gateway hotspot, a secured network and an open one, scanned in this order.
     */
    private final ScanResult gateway = network("SkyworthHA_01", "aa:bb:cc:00:00:01", "[ESS]");
    private final ScanResult home = network("Home", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]");
    private final ScanResult cafe = network("Cafe", "aa:bb:cc:00:00:03", "[ESS]");
    private PhoneWifi phone;

    @Before
    public void setUp() {
        // A new PhoneWifi resets the library's statics, so each test starts uninitialised.
        phone = new PhoneWifi();
        phone.scan(gateway, home, cafe);
    }

    /**
     * Also used by ConfigGatewayWifiTest. It fails unless the call throws ConfigWifiException and
     * the code in the exception's JSON message equals the given error's.
     */
    static void assertError(ErrorEnums error, ThrowingRunnable call) {
        ConfigWifiException e = assertThrows(ConfigWifiException.class, call);
        assertEquals(error.getCode(), respMsg(e.getMessage()).get("code").getAsInt());
    }

    @Test
    public void gatewayInitOnlyOnTheMainThreadWithAContext() throws Exception {
        assertError(ErrorEnums.INIT_FIRST, () -> GatewayInterface.getWifiList(3));
        assertError(ErrorEnums.INIT_FIRST, () -> GatewayInterface.getWifiListBySsid("Home"));
        // The init check comes before the argument checks: an empty VO gives INIT_FIRST, not
        // PARAM_NULL.
        assertError(ErrorEnums.INIT_FIRST, () -> GatewayInterface.configGatewayWifi(new ConfigWifiVO(), phone.listener()));
        assertError(ErrorEnums.INIT_ERROR, () -> GatewayInterface.gatewayInit(null));

        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // The exception is caught on the other thread and rethrown by the lambda below, since a
        // throw there would never reach this test.
        Thread other = new Thread(() -> {
            try {
                GatewayInterface.gatewayInit(RuntimeEnvironment.getApplication());
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        other.start();
        other.join();
        assertError(ErrorEnums.INIT_ERROR, () -> { throw thrown.get(); });
        // The failed call from the other thread left no init behind.
        assertError(ErrorEnums.INIT_FIRST, () -> GatewayInterface.getWifiList(3));

        GatewayInterface.gatewayInit(RuntimeEnvironment.getApplication());
        // On the test thread, which Robolectric runs as the main thread, init succeeds and all
        // three scanned networks are listed.
        assertEquals(3, GatewayInterface.getWifiList(3).size());
    }

    @Test
    public void getWifiListByTag() throws Exception {
        GatewayInterface.gatewayInit(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(gateway, home, cafe), GatewayInterface.getWifiList(3));
        assertEquals(Arrays.asList(gateway), GatewayInterface.getWifiList(1));
        assertEquals(Arrays.asList(home, cafe), GatewayInterface.getWifiList(2));
        // An unknown tag gives an empty list, not an error.
        assertEquals(0, GatewayInterface.getWifiList(0).size());
    }

    @Test
    public void getWifiListBySsidFindsTheExactSsid() throws Exception {
        GatewayInterface.gatewayInit(RuntimeEnvironment.getApplication());
        // assertSame shows that the very ScanResult from the scan comes back; a prefix such as
        // "Hom", or an empty SSID, gives null.
        assertSame(home, GatewayInterface.getWifiListBySsid("Home"));
        assertSame(gateway, GatewayInterface.getWifiListBySsid("SkyworthHA_01"));
        assertNull(GatewayInterface.getWifiListBySsid("Hom"));
        assertNull(GatewayInterface.getWifiListBySsid(""));
    }
}
