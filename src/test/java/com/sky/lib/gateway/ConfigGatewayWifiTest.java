/*
 * Runs GatewayInterface.configGatewayWifi end to end under Robolectric. PhoneWifi fakes the
 * phone's scan and connection, and GatewayStub listens on the gateway's port. PhoneWifi.play steps
 * the main looper, joining the gateway hotspot and then the home network, until the listener
 * answers. The tests check what the stub received, the CONNECT_GATEWAY_WIFI_ERROR failures when
 * the phone never joins the hotspot or the gateway is silent, a set-server call with no reply,
 * UTF-8 names, and the argument checks.
 */
package com.sky.lib.gateway;

import static android.os.Looper.getMainLooper;
import static com.sky.lib.gateway.GatewayInterfaceTest.assertError;
import static com.sky.lib.gateway.PhoneWifi.network;
import static com.sky.lib.gateway.PhoneWifi.respMsg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;

import com.google.gson.JsonObject;
import com.sky.lib.gateway.bean.VO.ConfigWifiVO;
import com.sky.lib.gateway.enums.ErrorEnums;
import com.sky.lib.gateway.handler.SetYunServerHandler;
import com.sky.lib.gateway.protocol.CnRequestSetServer;
import com.sky.lib.gateway.stub.GatewayStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConfigGatewayWifiTest {
    /**
     * The open gateway hotspot, the WPA2 network that the gateway is given, and an open
     * non-gateway network that the phone starts on.
     */
    private final ScanResult gatewayHotspot = network("SkyworthHA_01", "aa:bb:cc:00:00:01", "[ESS]");
    private final ScanResult home = network("Home", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]");
    private final ScanResult cafe = network("Cafe", "aa:bb:cc:00:00:03", "[ESS]");
    private PhoneWifi phone;
    private GatewayStub gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub("1A2B3C4D", "A1B2C3D4E5F6");
        phone = new PhoneWifi();
        phone.scan(gatewayHotspot, home, cafe);
        phone.connectTo("Cafe");
        // Runs after PhoneWifi's constructor has cleared the library's statics, so each test
        // starts from a fresh init.
        GatewayInterface.gatewayInit(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Frees the stub's fixed port for the next test, whose stub binds the same port.
        gateway.close();
    }

    /**
     * The network to hand the gateway is always Home; only the hotspot, the password and the cloud
     * host vary.
     */
    private ConfigWifiVO vo(ScanResult gatewayScanResult, String password, String yunHost) {
        ConfigWifiVO vo = new ConfigWifiVO();
        vo.setGatewayScanResult(gatewayScanResult);
        vo.setConfigWifiScanResult(home);
        vo.setConfigWifiPassword(password);
        vo.setYunHost(yunHost);
        return vo;
    }

    @Test
    public void configGatewayWifiGivesTheGatewayTheChosenNetwork() throws Exception {
        GatewayInterface.configGatewayWifi(vo(gatewayHotspot, "secret88", "cloud.example.com"), phone.listener());
        // The phone starts on Cafe. play moves it to SkyworthHA_01 once the library enables that
        // network, and back to Home once the stub holds an SSID.
        String answer = phone.play("SkyworthHA_01", "Home", gateway);

        assertTrue(answer, answer.startsWith("onSuccess: "));
        // The listener's object is RespMsg JSON whose data field is itself JSON text, hence the
        // two parses.
        JsonObject data = respMsg(respMsg(answer.substring("onSuccess: ".length())).get("data").getAsString());
        assertEquals("1A2B3C4D", data.get("snid").getAsString());
        assertEquals("A1B2C3D4E5F6", data.get("gatewayMac").getAsString());
        assertEquals("cloud.example.com", gateway.getYunHost());
        assertEquals("Home", gateway.getSsid());
        assertEquals("secret88", gateway.getPassword());
        // The BSSID arrives as six raw bytes, so aa:bb:cc:00:00:02 becomes AABBCC000002 in the
        // stub's upper-case hex; 05 is what getPasswordType gives for Home's PSK capabilities.
        assertEquals("AABBCC000002", gateway.getBssid());
        assertEquals("05", gateway.getEncryptType());
    }

    @Test
    public void configGatewayWifiFailsWhenThePhoneNeverJoinsTheHotspot() throws Exception {
        GatewayInterface.configGatewayWifi(vo(gatewayHotspot, "secret88", "cloud.example.com"), phone.listener());
        // There is no play here, so the connection stays on Cafe; 30 seconds of looper time lets
        // the library give up and call onFail.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));

        String answer = phone.answer.get();
        assertTrue(answer, answer.startsWith("onFail: "));
        assertEquals(ErrorEnums.CONNECT_GATEWAY_WIFI_ERROR.getCode(),
                respMsg(answer.substring("onFail: ".length())).get("code").getAsInt());
    }

    @Test
    public void configGatewayWifiSendsMultiByteNamesWhole() throws Exception {
        // Each of these characters takes three bytes in UTF-8, so this SSID is 15 bytes for 5
        // characters; the stub reads it by its byte length, so it comes back whole only if that
        // length byte counts bytes.
        ScanResult family = network("家里的网络", "aa:bb:cc:00:00:04", "[WPA2-PSK-CCMP][ESS]");
        phone.scan(gatewayHotspot, family);
        // 6 bytes for the two characters plus 8 for secret88, 14 in all.
        ConfigWifiVO vo = vo(gatewayHotspot, "密码secret88", "cloud.example.com");
        vo.setConfigWifiScanResult(family);
        GatewayInterface.configGatewayWifi(vo, phone.listener());
        String answer = phone.play("SkyworthHA_01", "家里的网络", gateway);

        assertTrue(answer, answer.startsWith("onSuccess: "));
        assertEquals("家里的网络", gateway.getSsid());
        assertEquals("密码secret88", gateway.getPassword());
    }

    @Test
    public void configGatewayWifiFailsWhenTheGatewayNeverGivesItsInfo() throws Exception {
        // With the stub closed nothing listens, and the phone already sits on the hotspot, so the
        // failure comes from the gateway side and not from the join.
        gateway.close();
        phone.connectTo("SkyworthHA_01");
        GatewayInterface.configGatewayWifi(vo(gatewayHotspot, "secret88", "cloud.example.com"), phone.listener());
        String answer = phone.play("SkyworthHA_01", "Home", gateway);

        // play returns null if 30 seconds pass with no answer, hence the null check before
        // startsWith.
        assertTrue(answer, answer != null && answer.startsWith("onFail: "));
        assertEquals(ErrorEnums.CONNECT_GATEWAY_WIFI_ERROR.getCode(),
                respMsg(answer.substring("onFail: ".length())).get("code").getAsInt());
    }

    @Test
    public void setServerFailsWhenTheGatewayNeverAnswers() throws Exception {
        gateway.close();
        // A socket bound to the stub's port that never accepts, reads or writes: the handler's
        // connection completes, and then no reply ever arrives. setReuseAddress lets it bind right
        // after the stub has closed.
        try (ServerSocket silent = new ServerSocket()) {
            silent.setReuseAddress(true);
            silent.bind(new InetSocketAddress("127.0.0.1", GatewayStub.PORT));
            // Calls the handler directly with the stub's snid and MAC, bypassing
            // configGatewayWifi.
            new SetYunServerHandler(new CnRequestSetServer("1A2B3C4D", "cloud.example.com", "A1B2C3D4E5F6"))
                    .connectAndSendPro(phone.listener());
            String answer = phone.play("SkyworthHA_01", "Home", gateway);

            assertTrue(answer, answer != null && answer.startsWith("onFail: "));
        }
    }

    @Test
    public void configGatewayWifiChecksItsArguments() {
        // These throw at once rather than calling onFail. A null VO, a null listener, an empty
        // password and an empty host give PARAM_NULL. Cafe passes those checks but lacks the
        // gateway mark, so it gives GATEWAY_SSID_ERROR.
        assertError(ErrorEnums.PARAM_NULL, () -> GatewayInterface.configGatewayWifi(null, phone.listener()));
        assertError(ErrorEnums.PARAM_NULL, () -> GatewayInterface.configGatewayWifi(vo(gatewayHotspot, "secret88", "cloud.example.com"), null));
        assertError(ErrorEnums.PARAM_NULL, () -> GatewayInterface.configGatewayWifi(vo(gatewayHotspot, "", "cloud.example.com"), phone.listener()));
        assertError(ErrorEnums.PARAM_NULL, () -> GatewayInterface.configGatewayWifi(vo(gatewayHotspot, "secret88", ""), phone.listener()));
        assertError(ErrorEnums.GATEWAY_SSID_ERROR, () -> GatewayInterface.configGatewayWifi(vo(cafe, "secret88", "cloud.example.com"), phone.listener()));
    }
}
