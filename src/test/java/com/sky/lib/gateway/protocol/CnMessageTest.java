/*
 * Checks CnMessage's framing with an anonymous subclass that builds the gateway-info request.
 */
package com.sky.lib.gateway.protocol;

import static org.junit.Assert.assertArrayEquals;

import com.sky.lib.gateway.utils.HexByteUtil;

import org.junit.Test;

public class CnMessageTest {

    /** GetGatewayHandler's whole frame: a get-info child (55 aa 82) with snId FFFFFFFF. */
    @Test
    public void framesAChildAsTheGatewayInfoRequest() {
        CnMessage getInfo = new CnMessage() {
            {
                snId = "FFFFFFFF";
                initMessage();
            }

            @Override
            public byte[] getMessagesBytes() {
                // The child is built data first, then its own length byte 03 is inserted at
                // position 0, giving 03 55aa82.
                childStringBuffer.append("55aa82").insert(0, "03");
                return hexStringToBytes(concatSuperAndChild());
            }
        };
        // Twelve bytes in all, so the first byte is 0C: the length byte, 00, the 4-byte snId, FE
        // AE, 03 and the 3-byte child. The lower-case aa gives the same byte as AA.
        assertArrayEquals(HexByteUtil.hexStringToBytes("0C00FFFFFFFFFEAE0355aa82"), getInfo.getMessagesBytes());
    }
}
