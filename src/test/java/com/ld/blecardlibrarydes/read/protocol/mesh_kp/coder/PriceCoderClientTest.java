package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder;

import com.ld.blecardlibrarydes.read.protocol.CRC16_A001;
import com.ld.blecardlibrarydes.read.protocol.DataModel;
import com.ld.blecardlibrarydes.read.protocol.FrameUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * MESH KP read: the request for a meter and channel, and the readings decoded from the reply, as
 * ReadClient joins getRightAcceptByte and decodeSingleReadingCmd.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceCoderClientTest {

    @Test
    public void readRequestAndReply() throws Exception {
        long before = System.currentTimeMillis() / 1000 * 1000;
        byte[] request = PriceCoderClient.encodeSingleReadingCmd("12345678", "495");
        long after = System.currentTimeMillis();

        // Move FE 22 + length 31 (BCD, low first); trans FF, 495000 = 07 8D 98, 13, meter;
        // price frame 68, length 00 10, 00 00, cmd 0D, core 00 00 + now as yyMMddHHmmss BCD.
        assertEquals(31, request.length);
        assertArrayEquals(FrameUtil.hexStringToBytes("07D002"), Arrays.copyOfRange(PriceCoderClient.encodeSingleReadingCmd("12345678", "512.002"), 5, 8));
        assertArrayEquals(FrameUtil.hexStringToBytes("FE223100FF078D98131234567868001000000D0000"), Arrays.copyOf(request, 21));
        String now = FrameUtil.bytesToHexString(Arrays.copyOfRange(request, 21, 27)).replace(" ", "");
        long sent = new SimpleDateFormat("yyMMddHHmmss").parse(now).getTime();
        assertTrue(now, sent >= before && sent <= after);
        int sum = 0;
        for (int i = 13; i < 27; i++) {
            sum += request[i];
        }
        assertEquals((byte) sum, request[27]);
        assertEquals(0x16, request[28]);
        assertArrayEquals(CRC16_A001.getCrc(Arrays.copyOf(request, 29)), Arrays.copyOfRange(request, 29, 31));

        // FE A2, length 30; 5 trans bytes; price frame 68 00 12 00 00 0D with core money
        // 00 00 01 00 (100.00), reading 50 34 12 00 (1234.50), status 03, voltage 64, sum 85, 16;
        // signal 5A; CRC.
        byte[] reply = FrameUtil.hexStringToBytes("FEA23000131234567868001200000D000001005034120003648516" + "5A082E");
        List<byte[]> frames = PriceCoderClient.getRightAcceptByte(reply, "12345678");
        assertEquals(1, frames.size());
        DataModel model = PriceCoderClient.decodeSingleReadingCmd(frames.get(0));
        assertEquals("1234.50", model.getCurAcculumatedVolumn());
        assertEquals("100.00", model.getRemainingAmount());

        // A reply still cut short (more notifications to come) is not taken.
        assertTrue(PriceCoderClient.getRightAcceptByte(Arrays.copyOf(reply, 20), "12345678").isEmpty());
    }
}
