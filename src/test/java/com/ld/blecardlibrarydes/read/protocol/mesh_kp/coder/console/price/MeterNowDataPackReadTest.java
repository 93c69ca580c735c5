/*
 * Decodes and encodes MESH meter data-pack fields with MeterNowDataPackRead, checking one decoded
 * pack for its price and voltage, and checking that the pulse parameter byte round-trips through
 * getPulseByte and getPulseMapString.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.console.price;

import com.ld.blecardlibrarydes.read.protocol.FrameUtil;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.MESH_KP_OP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.bean.MeterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The MESH meter's data pack: its price, its status bytes and the pulse parameter byte. */
@RunWith(RobolectricTestRunner.class)
public class MeterNowDataPackReadTest {

    @Test
    public void threeByteLayoutWithNoPriceAndTheBatteryVoltage() throws Exception {
        // money 00 01 00, reading 50 34 12, price FF FF (none; its top bit picks this layout), status 03, voltage 64.
        byte[] data = FrameUtil.hexStringToBytes("000100503412FFFF0364");
        // decode takes the frames as a list together with the operation type, and its result's
        // data is a map of named fields.
        Map<?, ?> pack = (Map<?, ?>) new MeterNowDataPackRead().decode(Collections.singletonList(data), MESH_KP_OP_TYPE.READ_NOW_DATA_PACK).getData();
        assertEquals("0", pack.get("price"));
        assertEquals("3.0V", ((MeterBean) pack.get("meter_bean")).getVoltage());
    }

    @Test
    public void pulseParametersReadBackAsTheyWereWritten() {
        MeterNowDataPackRead console = new MeterNowDataPackRead();
        Map<String, Object> written = new HashMap<>();
        written.put("cnt_type", "1");
        written.put("pulse_type", "1");
        written.put("pay_type", "1");
        // The result is copied into a HashMap so that equals compares entries only, whatever map
        // type getPulseMapString returns.
        assertEquals(written, new HashMap<String, Object>(console.getPulseMapString(console.getPulseByte(written))));
    }
}
