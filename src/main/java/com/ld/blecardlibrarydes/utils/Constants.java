/*
 * Shared constants and state: a buffer size, link and send status enums, and one static receive
 * buffer allocated once with BUFFER_SIZE bytes for every caller.
 */
package com.ld.blecardlibrarydes.utils;

import java.nio.ByteBuffer;

public class Constants {
    /**
     * Capacity of receiveBuf; a put past 1024 bytes throws BufferOverflowException.
     */
    public static final int BUFFER_SIZE = 1024;

    public static enum LinkStatus {
        CONNECTED,
        DISCONNECTED
    }

    public static enum SendStatus {
        /**
         * 监听
         */
        IDLE,
        /**
         * 发送数据
         */
        SENDED,
        /**
         * 成功
         */
        SUCCEED,
        /**
         * 失败
         */
        FAILED,
        /**
         * 重发
         */
        RESENDED,
        /**
         * 超时
         */
        TIME_OUT
    }

    /**
     * 接收数据
     */
    public static ByteBuffer receiveBuf = ByteBuffer.allocate(BUFFER_SIZE);
}
