/*
 * Sends one framed request to a meter over BLE and blocks until a matching reply is decoded or a
 * timeout passes. send stores the pending ReadItem, resets the shared receive buffer and a
 * one-count latch, builds the frame for the item's protocol, writes it through BLEUtil and waits
 * on the latch. receiveData is fed each incoming BLE chunk; it appends the chunk to receiveBuf,
 * hands everything gathered since the last send to that protocol's frame checker, and on a good
 * decode stores the DataModel and releases the latch. State is shared between the two paths
 * through the readItem, countDownLatch and dataModel fields.
 */
package com.ld.blecardlibrarydes.ble;

import android.util.Log;

import com.ld.blecardlibrarydes.read.ReadItem.KPRead;
import com.ld.blecardlibrarydes.read.ReadItem.KPSetCom;
import com.ld.blecardlibrarydes.read.ReadItem.KPSetTime;
import com.ld.blecardlibrarydes.read.ReadItem.MeshKPRead;
import com.ld.blecardlibrarydes.read.ReadItem.ReadItem;
import com.ld.blecardlibrarydes.read.protocol.BCDDecodeUtil;
import com.ld.blecardlibrarydes.read.protocol.CSVbean;
import com.ld.blecardlibrarydes.read.protocol.CSVimport;
import com.ld.blecardlibrarydes.read.protocol.DataModel;
import com.ld.blecardlibrarydes.read.protocol.DateUtil;
import com.ld.blecardlibrarydes.read.protocol.Mesh_kpProtocol;
import com.ld.blecardlibrarydes.read.protocol.Lansavio34Protocol;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.PriceCoderClient;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ReadClient {
    private static final String TAG = "ReadClient";
    /**
     * Single shared instance. It writes through the BLEUtil passed on the latest getInstance call.
     */
    private static ReadClient readClient;
    /**
     * Replaced on every getInstance call, so sends go out through whichever BLEUtil was passed
     * most recently.
     */
    private BLEUtil bleUtil;
    public static final int BUFFER_SIZE = 1024;// 缓冲器大小
    /**
     * Static, so every instance shares it; its position is the count of bytes received since the
     * last send cleared it. More than BUFFER_SIZE bytes between two sends makes put throw
     * BufferOverflowException.
     */
    public static ByteBuffer receiveBuf = ByteBuffer.allocate(BUFFER_SIZE);//声明 接收数据的缓冲器
    /**
     * The request now waiting for a reply; null when no send is in flight, and receiveData then
     * buffers bytes without decoding them.
     */
    private ReadItem readItem;
    /**
     * Created anew by each send with a count of one; receiveData counts it down once a reply
     * decodes, which lets send return early.
     */
    private CountDownLatch countDownLatch;
    /**
     * Result handed back by send; reset to null at the start of each send so a result from an
     * earlier call is never returned.
     */
    private DataModel dataModel;

    // 组帧
    private final static String ENCODE = "组帧";
    // 解帧
    private final static String DECODE = "解帧";

    /**
     * 通过构造函数传入BLEUtil
     *
     * @param bleUtil
     */

    private ReadClient(BLEUtil bleUtil) {
        this.bleUtil = bleUtil;

    }

    /**
     * 获取ReadClient实例
     *
     * @return
     */
    public static ReadClient getInstance(BLEUtil bleUtil) {
        if (readClient == null) {
            readClient = new ReadClient(bleUtil);
        }
        readClient.bleUtil = bleUtil;
        return readClient;

    }

    /**
     * 读取BLE返回到buf里面的包有数值的字节
     *
     * @param receiveBytes
     */
    public void receiveData(byte[] receiveBytes) {
        // Every chunk is logged with a timestamp and its hex before buffering, so raw traffic is
        // recorded even when no request is pending.
        CSVimport.write(DateUtil.formatDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss") + "收到数据：" + BCDDecodeUtil.bytesToHexStringForNoSpace(receiveBytes));
        receiveBuf.put(receiveBytes);

        // After put, position is the total buffered since the last clear; chunks of 20 and then 12
        // bytes give 32, and the copy covers both, so a frame split over BLE packets is checked as
        // a whole.
        int receiverLength = receiveBuf.position();
        byte[] receivedBytes = new byte[receiverLength];
        System.arraycopy(receiveBuf.array(), 0, receivedBytes, 0, receiverLength);
        if (readItem == null) {
            return;
        }
        String code = readItem.getMeterCode();
        // The switch reads the protocol of the pending readItem.
        switch (readItem.protocol) {
            case WX34_SET_TIME:// 34代设置时间解析
                List<byte[]> rightSetTimeBytes = Lansavio34Protocol
                        .getRightAcceptByte(receivedBytes, readItem.getMeterCode());
                // An empty list means no complete frame for this meter yet; nothing happens and
                // the next chunk is checked together with these bytes. Only the first frame found
                // is used.
                if (rightSetTimeBytes.size() > 0) {
                    byte[] rightBytes = rightSetTimeBytes.get(0);
                    Log.i(TAG, "[WX34_SET_TIME解析]" + code);
                    HashMap<String, String> result = Lansavio34Protocol.lansavio34MeterTimeDecode(rightBytes, readItem.getMeterCode());
                    if (result != null) {
                        // The decoded map is not kept; a blank DataModel marks success so that
                        // send returns non-null.
                        dataModel = new DataModel();
                        if (countDownLatch != null)
                            countDownLatch.countDown();
                    }
                }
                break;
            case WX34_READ:// 34代解析
                List<byte[]> rightBytes34 = Lansavio34Protocol
                        .getRightAcceptByte(receivedBytes, readItem.getMeterCode());
                if (rightBytes34.size() > 0) {
                    byte[] rightBytes = rightBytes34.get(0);
                    Log.i(TAG, "[WX34_READ解析]" + code);
                    DataModel tempDataModel = Lansavio34Protocol.decodeSingleReadingCmd(rightBytes);
                    // A failed decode leaves the latch untouched, so send keeps waiting for more
                    // data until its timeout.
                    if (tempDataModel != null) {
                        dataModel = tempDataModel;
                        if (countDownLatch != null)
                            countDownLatch.countDown();
                    }
                }

                break;

            case KP_READ:// kp解析
                List<byte[]> acceptbyte = Mesh_kpProtocol
                        .getRightAcceptByte(receivedBytes, readItem.getMeterCode());
                Log.i(TAG, "校验结果：" + acceptbyte.size());
                if (acceptbyte.size() > 0) {
                    byte[] rightBytes = acceptbyte.get(0);
                    Log.i(TAG, "[KP_READ解析]" + code);
                    DataModel tempDataModel = Mesh_kpProtocol.decodeSinglePostPaidReadingCmd(rightBytes);
                    if (tempDataModel != null) {
                        dataModel = tempDataModel;
                        if (countDownLatch != null)
                            countDownLatch.countDown();
                    }
                }
                break;
            case MESH_KP_READ:// MESH KP解析
                List<byte[]> meshKPrightBytes = PriceCoderClient.getRightAcceptByte(receivedBytes, readItem.getMeterCode());
                Log.i(TAG, "校验结果：" + meshKPrightBytes.size());
                if (meshKPrightBytes.size() > 0) {
                    byte[] rightBytes = meshKPrightBytes.get(0);
                    Log.i(TAG, "[MESH_KP_READ解析]" + code);
                    DataModel tempDataModel = PriceCoderClient.decodeSingleReadingCmd(rightBytes);
                    if (tempDataModel != null) {
                        dataModel = tempDataModel;
                        if (countDownLatch != null)
                            countDownLatch.countDown();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Blocks the calling thread for up to readItem.getOutTime() seconds and returns the decoded
     * DataModel, or null on timeout or interrupt; ReadTask calls it from doInBackground.
     */
    public DataModel send(ReadItem readItem) {

        this.readItem = readItem;
        countDownLatch = new CountDownLatch(1);
        // readItem is set and the buffer cleared before the write, so a reply arriving right after
        // sendData is decoded and leftover bytes from an earlier exchange are not parsed with it.
        receiveBuf.clear();
        dataModel = null;
        // Stays a zero-length array for protocols with no case below, which is then still written
        // and waited on.
        byte[] sendBytes = new byte[0];
        String code = readItem.getMeterCode();
        CSVbean csvBean = new CSVbean();
        csvBean.setType(ENCODE);
        switch (readItem.protocol) {
            case WX34_SET_TIME:// 34代 设置时间 组帧
                Log.i(TAG, "[34代设置时间]" + code);
                sendBytes = Lansavio34Protocol.lansavio34MeterTimeEncode(code);
                break;
            case WX34_READ:// 34代 抄表指令 组帧
                Log.i(TAG, "[34代抄表]表号：" + code);
                sendBytes = Lansavio34Protocol.encodeSingleReadingCmd(code);
                break;

            case KP_READ:// kp抄表指令 组帧
                // The cast needs a KP_READ item to be a KPRead instance; any other ReadItem type
                // throws ClassCastException here.
                KPRead kpRead = (KPRead) readItem;
                Log.i(TAG, "[扩频抄表]表号：" + code + "频点：" + kpRead.getPd());
                sendBytes = Mesh_kpProtocol.encodeSinglePostPaidReadingCmd(kpRead.getMeterCode(), kpRead.getPd());
                break;
            case MESH_KP_READ:
                MeshKPRead meshKPRead = (MeshKPRead) readItem;
                Log.i(TAG, "[mesh扩频抄表]表号：" + code + "频点：" + meshKPRead.getPd());
                sendBytes = PriceCoderClient.encodeSingleReadingCmd(meshKPRead.getMeterCode(), meshKPRead.getPd());

                // Only this branch writes a structured CSV record of the outgoing frame, with the
                // channel as its parameter.
                Map<String, String> param = new HashMap<>();
                param.put("频点", meshKPRead.getPd());
                csvBean.setType(ENCODE);
                csvBean.setState("操作正常");
                csvBean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
                csvBean.setParam(param);
                csvBean.setMeterCode(code);
                csvBean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(sendBytes));
                csvBean.setAgreementType("MESH扩频协议");
                CSVimport.write2(csvBean);
                break;
            case KP_SET_TIME: // KP 设置时间
                KPSetTime kpSetTime = (KPSetTime) readItem;
                Log.i(TAG, "[扩频设置时间]" + code);
                // Set-time and set-address items for KP build the same frame as a KP read, using
                // the item's channel.
                sendBytes = Mesh_kpProtocol.encodeSinglePostPaidReadingCmd(code, kpSetTime.getPd());
                break;

            case KP_SET_COM:// KP设置表地址
                KPSetCom kpSetCom = (KPSetCom) readItem;
                Log.i(TAG, "[扩频设置]" + code);
                sendBytes = Mesh_kpProtocol.encodeSinglePostPaidReadingCmd(code, kpSetCom.getPd());
                break;
            case WX34_SET_COM:// 34代设置表地址
                Log.i(TAG, "[34代设置]" + code);
                sendBytes = Lansavio34Protocol.encodeSingleReadingCmd(code);
                break;
            default:
                break;
        }
        // An encoder returning null skips both the write and the wait, so send returns null at
        // once.
        if (sendBytes != null) {
            try {
                bleUtil.sendData(sendBytes);
                 // The boolean from await is ignored; after a timeout the method simply returns
                 // whatever dataModel holds, normally null.
                 countDownLatch.await(readItem.getOutTime(), TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared so replies arriving after this call returns are buffered but no longer decoded.
        this.readItem = null;
        return dataModel;
    }


}
