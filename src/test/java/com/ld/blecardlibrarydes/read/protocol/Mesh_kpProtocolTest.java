package com.ld.blecardlibrarydes.read.protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * KP (spread-spectrum) read: the request for a meter and channel, and the reading decoded from the
 * collector's reply, as ReadClient joins getRightAcceptByte and decodeSinglePostPaidReadingCmd.
 */
@RunWith(RobolectricTestRunner.class)
public class Mesh_kpProtocolTest {
    // FE A2, length 17 (BCD, low first), FF, meter 12345678, reading 56 34 02 (= 23456), 00,
    // status 03 (valve open, optical), voltage 64 (3.0V), CRC16 A001 low first.
    private static final byte[] REPLY = FrameUtil.hexStringToBytes("FEA21700FF12345678563402000364" + "9D83");

    @Test
    public void readRequestAndReply() {
        byte[] request = Mesh_kpProtocol.encodeSinglePostPaidReadingCmd("12345678", "495");
        // FE 22, length 15, FF, 495 MHz as 495000 = 07 8D 98, 11, meter BCD, CRC.
        assertArrayEquals(FrameUtil.hexStringToBytes("FE221500FF078D981112345678AAD5"), request);
        // 512.002 MHz is 512002 = 07 D0 02, though the double times 1000 falls just below it.
        assertArrayEquals(FrameUtil.hexStringToBytes("07D002"), Arrays.copyOfRange(Mesh_kpProtocol.encodeSinglePostPaidReadingCmd("12345678", "512.002"), 5, 8));

        List<byte[]> frames = Mesh_kpProtocol.getRightAcceptByte(REPLY, "12345678");
        assertEquals(1, frames.size());
        DataModel model = Mesh_kpProtocol.decodeSinglePostPaidReadingCmd(frames.get(0));
        assertEquals("12345678", model.getMeterNo());
        assertEquals("23456", model.getCurAcculumatedVolumn());
        assertEquals("阀开", model.getValveStatus());
        assertEquals("3.0V", model.getVoltage());
    }

    @Test
    public void replyForAnotherMeterOrCutShortIsNotAccepted() {
        assertTrue(Mesh_kpProtocol.getRightAcceptByte(REPLY, "87654321").isEmpty());
        assertTrue(Mesh_kpProtocol.getRightAcceptByte(Arrays.copyOf(REPLY, 12), "12345678").isEmpty());
    }
}
