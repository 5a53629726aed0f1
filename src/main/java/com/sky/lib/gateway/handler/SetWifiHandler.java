/*
 * Sends a set-Wi-Fi request to the gateway and reports the outcome. connectAndSendPro writes the
 * bytes of the constructor's CnRequestSetWifi on a new thread. initInputStream reads the reply on
 * a second thread and closes the socket. Only the reply's length byte decides the result.
 * Callbacks run on background threads and pass an empty string, unless onFail gets an exception
 * message.
 */
package com.sky.lib.gateway.handler;

import com.sky.lib.gateway.bean.ProGateway;
import com.sky.lib.gateway.listener.ProListener;
import com.sky.lib.gateway.protocol.CnRequestSetWifi;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

public class SetWifiHandler {

    private String SET_WIFI_PRO = "";
    /**
     * Static per class, so this counter advances separately from the other handlers' counters.
     * Each connection uses its value modulo the number of resolved addresses.
     */
    private static int roundrobin = 0;
    private static final String GATEWAY_HOST = System.getProperty("gateway.host", "192.168.10.1");
    private static final int GATEWAY_PORT = 8001;
    private static final int TIME_OUT_TIME = 10000;

    private ProListener proListener;
    private ProGateway proGateway;

    private CnRequestSetWifi cnRequestSetWifi;

    /**
     * getMessagesBytes is called on the worker thread at send time, not here.
     */
    public SetWifiHandler(CnRequestSetWifi cnRequestSetWifi) {
        this.cnRequestSetWifi = cnRequestSetWifi;
    }

    public void connectAndSendPro(final ProListener proListener) {
        this.proListener = proListener;
        new Thread() {
            @Override
            public void run() {
                Socket client = new Socket(Proxy.NO_PROXY);
                try {
                    InetAddress[] inetAddresses = InetAddress.getAllByName(GATEWAY_HOST);
                    // Connecting and reading share the 10000 ms limit. A timeout reaches onFail
                    // with the exception's message.
                    client.connect(new InetSocketAddress(inetAddresses[roundrobin++ % inetAddresses.length], GATEWAY_PORT), TIME_OUT_TIME);
                    client.setSoTimeout(TIME_OUT_TIME);
                    OutputStream outputStream = client.getOutputStream();
                    outputStream.write(cnRequestSetWifi.getMessagesBytes());
                    initInputStream(client);
                } catch (Exception e) {
                    if (proListener != null) {
                        proListener.onFail(e.getMessage());
                    }
                    try {
                        client.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void initInputStream(final Socket client) {
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = client.getInputStream();
                    // The first reply byte is discarded. The second is read as an unsigned length
                    // from 0 to 255.
                    inputStream.read();
                    int len = inputStream.read();
                    if (len < 0) {
                        throw new EOFException("gateway response length missing");
                    }
                    byte[] data = new byte[len];
                    // A single read fills at most len bytes, and its count is ignored. The payload
                    // content plays no part in the result.
                    inputStream.read(data);
                    // Length byte 3 means success. Any other value, such as 0 or 5, leads to
                    // onFail("").
                    if (len == 3) {//成功
                        if (proListener != null) {
                            proListener.onSuccess("");
                        }
                    } else {//失败
                        if (proListener != null) {
                            proListener.onFail("");
                        }
                    }
                    if (!client.isClosed()) {
                        client.close();
                    }
                } catch (IOException e) {
                    if (proListener != null) {
                        proListener.onFail(e.getMessage());
                    }
                    if (!client.isClosed()) {
                        try {
                            client.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

}
