/*
 * Reads the gateway's current settings over TCP. connectAndSendPro connects and writes a fixed
 * request on a new thread. initInputStream then reads the reply on a second thread, packageData
 * turns it into a ProGateway, and the listener gets either onSuccess with that object or onFail
 * with an exception message. Both callbacks run on background threads. The listener and result are
 * per-instance fields, while the address counter is static.
 */
package com.sky.lib.gateway.handler;

import com.sky.lib.gateway.bean.ProGateway;
import com.sky.lib.gateway.listener.ProListener;
import com.sky.lib.gateway.utils.HexByteUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

public class GetGatewayHandler {
    /**
     * The only request this handler sends. It is converted with HexByteUtil.hexStringToBytes at
     * send time.
     */
    private String GET_GATEWAY_PRO = "0C00FFFFFFFFFEAE0355aa82";
    /**
     * Chooses which resolved address to use. The index is roundrobin modulo the address count, and
     * the counter then advances, so with two addresses successive calls use 0, 1, 0.
     */
    private static int roundrobin = 0;
    /**
     * Read once at class load. The gateway.host system property overrides the default address.
     */
    private static final String GATEWAY_HOST = System.getProperty("gateway.host", "192.168.10.1");
    private static final int GATEWAY_PORT = 8001;
    /**
     * Milliseconds, used both as the connect timeout and as the read timeout. A silent gateway
     * therefore ends in onFail instead of a blocked thread.
     */
    private static final int TIME_OUT_TIME = 10000;
    /**
     * packageData reads up to offset 140 + 6 = 146, so a shorter payload is rejected before
     * parsing.
     */
    private static final int PRO_GATEWAY_LENGTH = 146;

    private ProListener proListener;
    private ProGateway proGateway;


    public void connectAndSendPro(final ProListener proListener) {
        this.proListener = proListener;
        new Thread() {
            @Override
            public void run() {
                Socket client = new Socket(Proxy.NO_PROXY);
                try {
                    InetAddress[] inetAddresses = InetAddress.getAllByName(GATEWAY_HOST);
                    client.connect(new InetSocketAddress(inetAddresses[roundrobin++ % inetAddresses.length], GATEWAY_PORT), TIME_OUT_TIME);
                    client.setSoTimeout(TIME_OUT_TIME);
                    OutputStream outputStream = client.getOutputStream();
                    outputStream.write(HexByteUtil.hexStringToBytes(GET_GATEWAY_PRO));
                    // The reply is read on a second thread, which then closes the socket.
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
                    // The first reply byte is skipped. The second byte is the payload length, from
                    // 0 to 255.
                    inputStream.read();
                    int len = inputStream.read();
                    if (len < 0) {
                        throw new EOFException("gateway response length missing");
                    }
                    if (len < PRO_GATEWAY_LENGTH) {
                        throw new IOException("gateway response too short: " + len);
                    }
                    byte[] data = new byte[len];
                    // readFully keeps reading until all len bytes arrive, or throws EOFException,
                    // which the IOException handler below reports.
                    new DataInputStream(inputStream).readFully(data);
                    packageData(data);

                    if (proListener != null) {
                        proListener.onSuccess(proGateway);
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

    private void packageData(byte[] rs) {
        proGateway = new ProGateway();
        // The four 20-byte text fields start at offset 23 and are decoded with the default
        // charset. trim also strips NUL padding. Bytes 0 to 22 and byte 107 are never read.
        proGateway.setDefaultUser(new String(HexByteUtil.getBytes(rs, 23, 20)).trim());
        proGateway.setDefaultPassword(new String(HexByteUtil.getBytes(rs, 43, 20)).trim());
        proGateway.setUsingUser(new String(HexByteUtil.getBytes(rs, 63, 20)).trim());
        proGateway.setUsingPassword(new String(HexByteUtil.getBytes(rs, 83, 20)).trim());
        proGateway.setSnid(HexByteUtil.bytes2HexString(HexByteUtil.getBytes(rs, 103, 4)));
        proGateway.setYunHost(HexByteUtil.bytes2HexString(HexByteUtil.getBytes(rs, 108, 32)));
        proGateway.setGatewayMac(HexByteUtil.bytes2HexString(HexByteUtil.getBytes(rs, 140, 6)));
    }
}
