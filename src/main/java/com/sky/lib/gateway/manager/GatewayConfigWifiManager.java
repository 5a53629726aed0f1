/*
 * Drives a chain of retrying steps that join the gateway's own Wi-Fi network, read the gateway's
 * identity, send it a server host and then the target Wi-Fi credentials, and finally leave the
 * gateway network and report success. Each step runs when the previous one's ProListener callback
 * fires. Retries are scheduled as delayed messages on mHandler. All steps share the singleton's
 * fields, so configWifi(ConfigWifiVO, ProListener) must run first to fill gatewaySsid, password,
 * selectScanResult, yunHost and proListener. failTimes is one counter shared by the joining and
 * gateway-info steps. Once it passes 5, the listener gets CONNECT_GATEWAY_WIFI_ERROR and the
 * counter resets.
 */
package com.sky.lib.gateway.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sky.lib.gateway.GatewayInterface;
import com.sky.lib.gateway.bean.ProGateway;
import com.sky.lib.gateway.bean.RO.RespMsg;
import com.sky.lib.gateway.bean.VO.ConfigWifiVO;
import com.sky.lib.gateway.enums.ErrorEnums;
import com.sky.lib.gateway.exception.ConfigWifiException;
import com.sky.lib.gateway.handler.GetGatewayHandler;
import com.sky.lib.gateway.handler.SetWifiHandler;
import com.sky.lib.gateway.handler.SetYunServerHandler;
import com.sky.lib.gateway.listener.ProListener;
import com.sky.lib.gateway.protocol.CnRequestSetServer;
import com.sky.lib.gateway.protocol.CnRequestSetWifi;
import com.sky.lib.gateway.utils.JsonUtil;
import com.sky.lib.gateway.utils.StringUtil;
import com.sky.lib.gateway.utils.WirelessUtil;

import java.util.ArrayList;

/**
 * 配置wifi
 */
public class GatewayConfigWifiManager {

    /**
     * Time budget in ms before success is reported. The time spent in removeAndConnectNetById is
     * subtracted from it.
     */
    private static final long GATE_WAY_TIME = 5000;

    /**
     * Message codes read by mHandler.handleMessage.
     */
    private static final int WHAT_CONFIG_WIFI = 1;
    private static final int WHAT_SET_SERVER = 2;
    private static final int WHAT_SET_WIFI_SUCCESS = 3;
    private static final int WHAT_SET_WIFI_FAIL = 4;

    private WirelessUtil wirelessUtil;
    private Context context;

    /**
     * Singleton; the Context from the first getInstance call is kept, and later contexts are
     * ignored.
     */
    private static GatewayConfigWifiManager configWifiManager;

    /** 配置wifi的名称 */
    private String gatewaySsid;
    /** 配置wifi的密码 */
    private String password;
    /** 重连次数 */
    private int failTimes = 0;

    /** 是否是配置wifi  */
    private boolean isWifiConfig = true;
    /**
     * Network id returned when the gateway network was enabled; setWifi's success path removes
     * this id.
     */
    private int netId;

    /**
     * Set by getGatewayInfo and read by setServer, setWifi, the WHAT_SET_SERVER retry and the
     * success payload.
     */
    private ProGateway proGateway;

    private ProListener proListener;

    private String yunHost;
    private ScanResult selectScanResult;

    private GatewayConfigWifiManager(Context context) {
        this.context = context;
        wirelessUtil = new WirelessUtil(context);
    }

    public static GatewayConfigWifiManager getInstance(Context context) {
       if (configWifiManager == null) {
            synchronized (GatewayConfigWifiManager.class) {
                if (configWifiManager == null) {
                    configWifiManager = new GatewayConfigWifiManager(context);
                }
            }
        }
        return configWifiManager;
    }

    /**
     * Retry entry run for WHAT_CONFIG_WIFI; unlike the public overload it keeps failTimes, so
     * failures add up. On the sixth failed check failTimes reaches 6, the listener is failed and
     * the counter returns to 0.
     */
    private void configWifi() {
        if (!isMatching(gatewaySsid)) {
            failTimes ++;
            if (failTimes > 5) {
                failTimes = 0;
                proListener.onFail(RespMsg.buildRespMsg(ErrorEnums.CONNECT_GATEWAY_WIFI_ERROR.getCode(), ErrorEnums.CONNECT_GATEWAY_WIFI_ERROR.getMsg()));
            } else {
                createWifiConfig(gatewaySsid);
            }
        } else {
            getGatewayInfo();
        }
    }

    /**
     * Resets failTimes and stores the request; the gateway's SSID comes from its scan result,
     * while password and selectScanResult describe the network the gateway should join.
     */
    public void configWifi(ConfigWifiVO configWifiVO, ProListener proListener) {
        failTimes = 0;

        this.gatewaySsid = configWifiVO.getGatewayScanResult().SSID;
        this.proListener = proListener;

        this.password = configWifiVO.getConfigWifiPassword();
        this.selectScanResult = configWifiVO.getConfigWifiScanResult();
        this.yunHost = configWifiVO.getYunHost();

        if (!isMatching(gatewaySsid)) {
            failTimes ++;
            if (failTimes > 5) {
                failTimes = 0;
                proListener.onFail(RespMsg.buildRespMsg(ErrorEnums.CONNECT_GATEWAY_WIFI_ERROR.getCode(), ErrorEnums.CONNECT_GATEWAY_WIFI_ERROR.getMsg()));
            } else {
                createWifiConfig(gatewaySsid);
            }
        } else {
            getGatewayInfo();
        }
    }

    /**
     * With no scan result for the SSID, it only rechecks after 1 s. Otherwise it enables an open
     * config (empty password) and rechecks after 3 s, or 4 s once failTimes exceeds 2, leaving the
     * SSID match to configWifi.
     */
    public void createWifiConfig(String configWifiSsid) {
        ScanResult scanResult = null;
        try {
            scanResult = GatewayInterface.getWifiListBySsid(configWifiSsid);
        } catch (ConfigWifiException e) {
            e.printStackTrace();
        }
        if (scanResult == null) {
            mHandler.sendEmptyMessageDelayed(WHAT_CONFIG_WIFI, 1000);
        } else {
            WifiConfiguration configuration = wirelessUtil.createWifiConfig(configWifiSsid, "", 0);
            netId = wirelessUtil.enableNetWork(configuration);

            long delay = 3000;
            if (failTimes > 2) {
                delay = 4000;
            }
            mHandler.sendEmptyMessageDelayed(WHAT_CONFIG_WIFI, delay);
        }

    }

    /**
     * Uses containment rather than equality, so extra characters around the SSID in the current
     * network name still match; an empty or null SSID never matches.
     */
    public boolean isMatching(String configWifiSsid) {
        if (TextUtils.isEmpty(configWifiSsid)) {
            return false;
        }
        String currentSsid = wirelessUtil.getCurrentSSid();
        if (currentSsid.contains(configWifiSsid)) {
            return true;
        }

        return false;
    }

    public void getGatewayInfo() {
        GetGatewayHandler getGateway = new GetGatewayHandler();
        getGateway.connectAndSendPro(new ProListener() {
            @Override
            public void onSuccess(Object object) {

                try {
                    // Blocks the callback's thread for 500 ms before the server request is sent.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                proGateway = (ProGateway) object;
                setServer(proGateway.getSnid(), proGateway.getGatewayMac());
            }

            @Override
            public void onFail(String errorMsg) {
                failTimes ++;
                if (failTimes > 5) {
                    failTimes = 0;
                    // The final failure is posted through mHandler so proListener.onFail runs on
                    // the handler's thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            proListener.onFail(RespMsg.buildRespMsg(ErrorEnums.CONNECT_GATEWAY_WIFI_ERROR.getCode(), ErrorEnums.CONNECT_GATEWAY_WIFI_ERROR.getMsg()));
                        }
                    });
                    return;
                }
                // The first failure retries after 1 s, later ones after 2 s, and each retry
                // restarts from the SSID check.
                long delay = 1000;
                if (failTimes >= 2) {
                    delay = 2000;
                }
                mHandler.sendEmptyMessageDelayed(WHAT_CONFIG_WIFI, delay);
            }
        });
    }

    /**
     * Separate counter for server-address attempts; failures here never fail the whole operation.
     */
    private int setTimes = 0;

    private void setServer(String snid, String mac) {
        CnRequestSetServer crs = new CnRequestSetServer(snid, yunHost, mac);
        SetYunServerHandler syh = new SetYunServerHandler(crs);
        syh.connectAndSendPro(new ProListener() {
            @Override
            public void onSuccess(Object object) {

                setWifi(proGateway.getSnid());
            }

            @Override
            public void onFail(String errorMsg) {
                // Failures one and two retry after 1 s via WHAT_SET_SERVER; the third resets the
                // counter and moves on to setWifi regardless.
                setTimes++;
                if (setTimes > 2) {
                    setTimes = 0;
                    setWifi(proGateway.getSnid());
                } else {
                    mHandler.sendEmptyMessageDelayed(WHAT_SET_SERVER, 1000);
                }

            }
        });
    }

    private void setWifi(String snid) {
        // Colons are removed from the BSSID, and the password type is derived from the scan
        // result's capabilities string.
        CnRequestSetWifi csw = new CnRequestSetWifi(snid, StringUtil.removeColon(selectScanResult.BSSID), selectScanResult.SSID, password, wirelessUtil.getPasswordType(selectScanResult.capabilities));
        SetWifiHandler swf = new SetWifiHandler(csw);
        swf.connectAndSendPro(new ProListener() {
            @Override
            public void onSuccess(Object object) {
                long time = removeAndConnectNetById(netId);

                // For example, a 3000 ms reconnect leaves a 2000 ms delay, while 12000 ms gives 0,
                // so success is reported at the earliest after the budget.
                long delay = GATE_WAY_TIME > time ? (GATE_WAY_TIME - time) : 0;
                mHandler.sendEmptyMessageDelayed(WHAT_SET_WIFI_SUCCESS, delay);
            }

            @Override
            public void onFail(String errorMsg) {
                // A failed Wi-Fi request restarts the whole flow from the SSID check without
                // resetting failTimes.
                mHandler.sendEmptyMessageDelayed(WHAT_CONFIG_WIFI, 2000);
            }
        });
    }

    /**
     * Runs four passes, each acting only while Wi-Fi is on and the current SSID contains
     * GatewayInterface.SKYWORTH_HA. Each such pass removes netId, waits 2 s, reconnects and waits
     * 4 s, so it can block its thread for about 24 s. It returns the elapsed milliseconds.
     */
    private long removeAndConnectNetById(int netId) {
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            if (wirelessUtil.wifiEnable() && wirelessUtil.getCurrentSSid().contains(GatewayInterface.SKYWORTH_HA)) {
                wirelessUtil.removeNetwork(netId);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // isWifiConfig is never changed in this class, so reConnected is the branch taken.
                if (!isWifiConfig) {
                    wirelessUtil.closeWifi();
                } else {
                    wirelessUtil.reConnected();
                }

                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }
        }
        return System.currentTimeMillis() - startTime;
    }

    private void setWifiSuccess() {
        if (proListener != null) {
            // The gateway bean is serialized to JSON and wrapped by RespMsg; nothing is sent if no
            // listener is set.
            proListener.onSuccess(RespMsg.buildRespMsgWithData(JsonUtil.beanToJsonString(proGateway)));
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * every retry step and the success callback run on that thread.
     */
    private Handler mHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CONFIG_WIFI:  // 配置wifi
                    configWifi();
                    break;
                case WHAT_SET_SERVER: // 设置服务器地址
                    // Depends on proGateway having been set by a successful getGatewayInfo.
                    setServer(proGateway.getSnid(), proGateway.getGatewayMac());
                    break;
                case WHAT_SET_WIFI_SUCCESS: // 设置wifi成功
                    setWifiSuccess();
                    break;
                default:
                    break;
            }
        }
    };

    public ArrayList<ScanResult> getWifiList(int wifiType) {
        return wirelessUtil.getWifiList(wifiType);
    }


}
