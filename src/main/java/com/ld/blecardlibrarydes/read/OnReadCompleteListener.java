/*
 * Read callbacks: a request starting, each result with its protocol and state, and overall
 * completion.
 */
package com.ld.blecardlibrarydes.read;

import com.ld.blecardlibrarydes.read.protocol.Protocol;

public interface OnReadCompleteListener {

    void onReadStart(ReadRequest request);

    void onReadFinish(ReadRequest readRequest, Protocol protocol, Object o, int state);

    void onReadComplete();
}
