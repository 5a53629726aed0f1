package com.sky.lib.gateway.stub;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * A plain stand-in for the gateway device, which can't be had here; not the device itself. A TCP
 * server on 127.0.0.1 at the gateway's port that reads each frame as CnMessage lays it out (its
 * length, 00, snid, FE AE, the child's length, 55 aa, the command, the data) and answers as the
 * handlers read a reply (one byte, the body's length, the body). It keeps the cloud host and the
 * Wi-Fi that it is sent, so that a run can show them.
 */
public class GatewayStub implements Closeable {
    public static final int PORT = 8001;
    private static final int GET_INFO = 0x82;
    private static final int SET_SERVER = 0x04;
    private static final int SET_WIFI = 0x0C;
    private static final int INFO_LENGTH = 146;
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private final byte[] snid;
    private final byte[] mac;
    private final ServerSocket server;
    private final Thread thread;
    private volatile byte[] yunHost = new byte[32];
    private volatile String encryptType;
    private volatile String bssid;
    private volatile String ssid;
    private volatile String password;

    /** snid and mac in hex, 4 and 6 bytes. */
    public GatewayStub(String snid, String mac) throws IOException {
        this.snid = HEX.parseHex(snid);
        this.mac = HEX.parseHex(mac);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", PORT));
        thread = new Thread(this::serve, "gateway-stub");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                byte[] frame = new byte[in.readUnsignedByte()];
                frame[0] = (byte) frame.length;
                in.readFully(frame, 1, frame.length - 1);
                OutputStream out = client.getOutputStream();
                out.write(answer(frame));
                out.flush();
            } catch (IOException | RuntimeException e) {
                // a closed server, or a frame too short for its command: the client reads no answer
            }
        }
    }

    private byte[] answer(byte[] frame) {
        boolean framed = frame.length > 11 && frame[1] == 0 && frame[6] == (byte) 0xFE && frame[7] == (byte) 0xAE
                && (frame[8] & 0xFF) == frame.length - 9 && frame[9] == 0x55 && frame[10] == (byte) 0xAA;
        int command = framed ? frame[11] & 0xFF : -1;
        if (command == GET_INFO) {
            byte[] body = new byte[INFO_LENGTH];
            put(body, 23, "admin");
            put(body, 43, "admin");
            put(body, 63, "user");
            put(body, 83, "1234");
            System.arraycopy(snid, 0, body, 103, 4);
            System.arraycopy(yunHost, 0, body, 108, 32);
            System.arraycopy(mac, 0, body, 140, 6);
            return reply(command, body);
        }
        if (command == SET_SERVER && Arrays.equals(Arrays.copyOfRange(frame, 2, 6), snid)
                && Arrays.equals(Arrays.copyOfRange(frame, 45, 51), mac)) {
            yunHost = Arrays.copyOfRange(frame, 13, 45);
            return reply(command, new byte[] {SET_SERVER});
        }
        if (command == SET_WIFI) {
            int p = 13;
            encryptType = String.format("%02X", frame[p++]);
            bssid = HEX.formatHex(Arrays.copyOfRange(frame, p, p += 6));
            int n = frame[p++] & 0xFF;
            ssid = new String(frame, p, n, StandardCharsets.UTF_8);
            p += n;
            n = frame[p++] & 0xFF;
            password = new String(frame, p, n, StandardCharsets.UTF_8);
            return reply(command, new byte[3]);
        }
        return reply(command, new byte[0]);
    }

    private static byte[] reply(int command, byte[] body) {
        byte[] reply = new byte[body.length + 2];
        reply[0] = (byte) command;
        reply[1] = (byte) body.length;
        System.arraycopy(body, 0, reply, 2, body.length);
        return reply;
    }

    private static void put(byte[] body, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, body, offset, bytes.length);
    }

    /** The cloud host it was last set to, without its 0 padding. */
    public String getYunHost() {
        return new String(yunHost, StandardCharsets.UTF_8).replace("\0", "");
    }

    public String getEncryptType() {
        return encryptType;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    /** Returns once the port is free again. */
    @Override
    public void close() throws IOException {
        server.close();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
