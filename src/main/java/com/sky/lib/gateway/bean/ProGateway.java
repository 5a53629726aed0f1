/*
 * Serializable holder for the settings read back from a gateway. GetGatewayHandler.packageData
 * fills every field from fixed offsets of the gateway reply and passes the object to onSuccess.
 */
package com.sky.lib.gateway.bean;

import java.io.Serializable;

/**
 * The four credential fields hold trimmed text. snid, yunHost and gatewayMac hold hex strings of
 * the raw reply bytes instead of decoded text.
 */
public class ProGateway implements Serializable {

    // 默认超级用户
    private String defaultUser;
    // 默认密码
    private String defaultPassword;
    // 当前超级用户
    private String usingUser;
    // 当前密码
    private String usingPassword;
    /**
     * Hex form of the 4 reply bytes at offset 103.
     */
    private String snid;
    // 当前配置的云服务器
    private String yunHost;
    /**
     * Hex form of the 6 reply bytes at offset 140. This is the last parsed field, ending at byte
     * 146.
     */
    private String gatewayMac;

    public String getDefaultUser() {
        return defaultUser;
    }

    public void setDefaultUser(String defaultUser) {
        this.defaultUser = defaultUser;
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }

    public void setDefaultPassword(String defaultPassword) {
        this.defaultPassword = defaultPassword;
    }

    public String getUsingUser() {
        return usingUser;
    }

    public void setUsingUser(String usingUser) {
        this.usingUser = usingUser;
    }

    public String getUsingPassword() {
        return usingPassword;
    }

    public void setUsingPassword(String usingPassword) {
        this.usingPassword = usingPassword;
    }

    public String getSnid() {
        return snid;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }

    public String getYunHost() {
        return yunHost;
    }

    public void setYunHost(String yunHost) {
        this.yunHost = yunHost;
    }

    public String getGatewayMac() {
        return gatewayMac;
    }

    public void setGatewayMac(String gatewayMac) {
        this.gatewayMac = gatewayMac;
    }

    @Override
    public String toString() {
        return "ProGateway [defaultUser=" + defaultUser + ", defaultPassword="
                + defaultPassword + ", usingUser=" + usingUser
                + ", usingPassword=" + usingPassword + ", snid=" + snid
                + ", yunHost=" + yunHost + ", gatewayMac=" + gatewayMac + "]";
    }

}
