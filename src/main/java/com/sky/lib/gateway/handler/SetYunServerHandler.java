/*
 * Sends a cloud-server setting to the gateway. connectAndSendPro writes the bytes of the
 * constructor's CnRequestSetServer on a new thread. initInputStream reads the reply on a second
 * thread, calls the listener and closes the socket. Unlike SetWifiHandler, the first payload byte
 * decides the result, not the length. Callbacks run on background threads and carry an empty
 * string, unless onFail gets an exception message.
 */
package com.sky.lib.gateway.handler;

import com.sky.lib.gateway.bean.ProGateway;
import com.sky.lib.gateway.listener.ProListener;
import com.sky.lib.gateway.protocol.CnRequestSetServer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

public class SetYunServerHandler {

    private String SET_SERVER_PRO = "";
    /**
     * Shared only by instances of this class. Each connection uses roundrobin modulo the resolved
     * address count, then increments it.
     */
    private static int roundrobin = 0;
    private static final String GATEWAY_HOST = System.getProperty("gateway.host", "192.168.10.1");
    private static final int GATEWAY_PORT = 8001;
    private static final int TIME_OUT_TIME = 10000;

    private ProListener proListener;
    private ProGateway proGateway;

    private CnRequestSetServer cnRequestSetServer;

    public  SetYunServerHandler (CnRequestSetServer cnRequestSetServer) {
        this.cnRequestSetServer = cnRequestSetServer;
    }

    public void connectAndSendPro(final ProListener proListener) {
        this.proListener = proListener;
        new Thread() {
            @Override
            public void run() {
                Socket client = new Socket(Proxy.NO_PROXY);
                try {
                    InetAddress[] inetAddresses = InetAddress.getAllByName(GATEWAY_HOST);
                    client.connect(new InetSocketAddress(inetAddresses[roundrobin++ % inetAddresses.length], GATEWAY_PORT), TIME_OUT_TIME);
                    // The same 10000 ms limit applies to reading, so a gateway that never answers
                    // leads to onFail with the timeout's message.
                    client.setSoTimeout(TIME_OUT_TIME);
                    OutputStream outputStream = client.getOutputStream();
                    outputStream.write(cnRequestSetServer.getMessagesBytes());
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
                    inputStream.read();
                    // The second reply byte, read as a value from 0 to 255, sizes the buffer. The
                    // first byte is skipped.
                    int len = inputStream.read();
                    if (len < 0) {
                        throw new EOFException("gateway response length missing");
                    }
                    byte[] data = new byte[len];
                    // One read call. read holds how many bytes arrived, and only the first byte is
                    // examined.
                    int read = inputStream.read(data);
                    // Example: length 2 with payload 04 00 succeeds. Length 0 gives an empty
                    // buffer and fails, as does any first byte other than 4.
                    if (len > 0 && read > 0 && data[0] == 4) {//成功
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
