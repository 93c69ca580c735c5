package cn.lansavio.embc.reading.network;

import com.alibaba.fastjson.JSONObject;

/**
 * Answer of an asynchronous Network request, delivered on the main thread.
 */
public interface BaseCallback {
    /**
     * @param body the whole parsed reply of a request the server accepted
     */
    void onSuccess(JSONObject body);

    /**
     * @param body    the parsed reply when the server refused the request, null when no reply
     *                could be read
     * @param errCode Network.ERR_SERVER when the server refused, Network.ERR_NETWORK otherwise
     */
    void onFailure(JSONObject body, int errCode);
}
