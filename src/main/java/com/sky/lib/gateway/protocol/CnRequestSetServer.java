/*
 * Builds the command that hands the gateway a server host and MAC address. Fields are kept as hex
 * text, concatenated after a length prefix, and converted to bytes. The host is hex-encoded and
 * padded via add0ForPro to 64.
 */
package com.sky.lib.gateway.protocol;

/**
 * 设置服务器地址指令
 */
public class CnRequestSetServer extends CnMessage {

    private String fixedData1 = "55";
    private String fixedData2 = "aa";

    private String dataLength;
    private String childCommand = "04";
    private String bound = "02";
    private String serverHost = "";
    private String macAddress = "";

    public CnRequestSetServer(String snID, String serverHost, String macAddress) {
        this.snId = snID;
        this.macAddress = macAddress;
        this.serverHost = toHexString(serverHost);
        System.out.println(this.serverHost);
        this.serverHost = add0ForPro(this.serverHost, 64);
        initMessage();
    }

    @Override
    public byte[] getMessagesBytes() {
        childStringBuffer.append(fixedData1)
                .append(fixedData2)
                .append(childCommand)
                .append(bound)
                .append(serverHost)
                .append(macAddress);

        // The prefix is the byte count, half the hex length; for example, 100 hex characters give
        // 50, written "32".
        dataLength = Integer.toHexString(childStringBuffer.length() / 2);
        childStringBuffer.insert(0, dataLength);

        return hexStringToBytes(concatSuperAndChild());
    }
}
