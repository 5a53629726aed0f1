/*
 * Builds the command that gives the gateway a network's BSSID, SSID, password and encryption type.
 * Text fields are hex-encoded and each is preceded by its byte count, and the whole body is
 * prefixed with its own byte count. The body is then merged with the parent message and converted
 * to bytes.
 */
package com.sky.lib.gateway.protocol;

/**
 * 设置wifi指令
 * 0C -- 设置Wifi
 */
public class CnRequestSetWifi extends CnMessage {

    private String fixedData1 = "55";
    private String fixedData2 = "aa";

    private String dataLength;
    private String childCommand = "0C";
    private String wifiChannel = "00";
    private String encryptType = "05";
    private String bssid;
    private String ssidLength;
    private String ssid;
    private String passwordLength;
    private String password;

    public CnRequestSetWifi(String snID, String bssid, String ssid, String password, String pwdType) {
        this.snId = snID;
        this.bssid = bssid;
        // The "05" default is always replaced by the caller's pwdType.
        this.encryptType = pwdType;
        this.ssid = toHexString(ssid);
        this.password = toHexString(password);


        // The byte count is half the hex length: an SSID encoding to 10 hex characters gives "5",
        // which the padding below turns into "05".
        this.ssidLength = Integer.toHexString(this.ssid.length() / 2);
        this.passwordLength = Integer.toHexString(this.password.length() / 2);

        if (this.ssidLength.length() == 1) {
            this.ssidLength = "0" + this.ssidLength;
        }

        if (this.passwordLength.length() == 1) {
            this.passwordLength = "0" + this.passwordLength;
        }
        initMessage();
    }

    @Override
    public byte[] getMessagesBytes() {
        childStringBuffer.append(fixedData1)
                .append(fixedData2)
                .append(childCommand)
                .append(wifiChannel)
                .append(encryptType)
                .append(bssid)
                .append(ssidLength)
                .append(ssid)
                .append(passwordLength)
                .append(password);

        // The total length is computed only after every field is appended, so it covers all of
        // them, fixed bytes included.
        dataLength = Integer.toHexString(childStringBuffer.length() / 2);
        childStringBuffer.insert(0, dataLength);

        return hexStringToBytes(concatSuperAndChild());
    }

    @Override
    public String toString() {
        return "CnRequestSetWifi{" +
                "encryptType='" + encryptType + '\'' +
                ", bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
