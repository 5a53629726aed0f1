/*
 * Base for the gateway command frames. A subclass calls initMessage, fills childStringBuffer with
 * its own hex, and then calls concatSuperAndChild to put the common header in front.
 * hexStringToBytes turns the result into bytes. Everything stays hex text until that last step, so
 * each byte is two characters.
 */
package com.sky.lib.gateway.protocol;

import com.sky.lib.gateway.utils.HexByteUtil;

import java.nio.charset.StandardCharsets;

/**
 * 网关指令的公共部分
 * A frame is: its length in bytes (itself counted), 00, the 4-byte snId, FE AE, then the child
 * part that a subclass builds in childStringBuffer (its own length byte, 55 aa, the command and
 * its data).
 */
public abstract class CnMessage {
    private static final String FRAME_FIXED = "00";
    private static final String FRAME_MARK = "FEAE";

    protected String snId;
    protected StringBuffer childStringBuffer;

    /**
     * Must run before a subclass touches childStringBuffer, which is null until then; calling it
     * again discards what was built.
     */
    protected void initMessage() {
        childStringBuffer = new StringBuffer();
    }

    /** Hex of the string's UTF-8 bytes. */
    protected String toHexString(String s) {
        return HexByteUtil.bytes2HexString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Pads a hex string on the right with 0 up to length digits. */
    protected String add0ForPro(String hex, int length) {
        // Only pads and never cuts: "AB" with length 6 gives "AB0000", and a hex already longer
        // than length comes back whole.
        StringBuilder sb = new StringBuilder(hex);
        while (sb.length() < length) {
            sb.append('0');
        }
        return sb.toString();
    }

    protected byte[] hexStringToBytes(String hex) {
        return HexByteUtil.hexStringToBytes(hex);
    }

    /** Puts the frame's header before the child part. */
    protected String concatSuperAndChild() {
        // snId is inserted as it stands, so it must already be 8 hex digits for the frame to have
        // the 4-byte slot.
        String body = FRAME_FIXED + snId + FRAME_MARK + childStringBuffer;
        // The length byte counts itself: body hex length / 2 plus 1. In CnMessageTest the body has
        // 22 digits, which is 11 bytes, so the prefix is 0C. Above 255, %02X writes three digits.
        return String.format("%02X", body.length() / 2 + 1) + body;
    }

    public abstract byte[] getMessagesBytes();
}
