/*
 * Runs a batch of meter reads on a background thread, calling ReadClient.send for each attempt and
 * reporting progress to a UI Handler. updateSettings or calibrationTimeSetting must be called
 * before execute, since doInBackground reads the three settings objects and the ordered protocol
 * list they fill. For each request the task sends message 101 at the start and 103 with a result
 * bundle at the end; onPostExecute sends 104 once all are done. A request's default protocol is
 * tried first and the rest after it; without a default, the list is tried in order, and the
 * protocol that answers is moved to the front for the following requests.
 */
package com.ld.blecardlibrarydes.ble;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ld.blecardlibrarydes.read.ReadItem.KPRead;
import com.ld.blecardlibrarydes.read.ReadItem.MeshKPRead;
import com.ld.blecardlibrarydes.read.ReadItem.WX34Read;
import com.ld.blecardlibrarydes.read.ReadItem.WX34SetTime;
import com.ld.blecardlibrarydes.read.ReadRequest;
import com.ld.blecardlibrarydes.read.protocol.DataModel;
import com.ld.blecardlibrarydes.read.protocol.Protocol;
import com.ld.blecardlibrarydes.settings.KPProtocolSettings;
import com.ld.blecardlibrarydes.settings.MeshKPProtocolSettings;
import com.ld.blecardlibrarydes.settings.WX34ProtocolSettings;

import java.util.ArrayList;
import java.util.Collections;

public class ReadTask extends AsyncTask<ReadRequest, Void, Void> {
    /**
     * Ordered list of protocols to try; its order is the priority, and the search without a
     * default protocol reorders it, so the order carries over from one request to the next.
     */
    private ArrayList<Protocol> protocols;
    private ReadClient readClient;
    private BLEUtil bleUtil;
    private Handler uiHandler;
    /**
     * These settings supply the retry counts, the per-attempt timeouts in seconds and the channel
     * lists used in doInBackground.
     */
    private WX34ProtocolSettings wx34ProtocolSettings;
    private KPProtocolSettings kpProtocolSettings;
    private MeshKPProtocolSettings meshKPProtocolSettings;

    public ReadTask(ReadClient readClient, Handler uiHandler, BLEUtil bleUtil) {
        this.readClient = readClient;
        this.bleUtil = bleUtil;
        this.uiHandler = uiHandler;
        protocols = new ArrayList<>();
    }

    /**
     * Read mode: enabled protocols are added in the order WX34, KP, mesh KP, which is the initial
     * try order. Each settings argument must be non-null, since isUse is called on it.
     */
    public void updateSettings(WX34ProtocolSettings wx34ProtocolSettings, KPProtocolSettings kpProtocolSettings, MeshKPProtocolSettings meshKPProtocolSettings) {
        this.wx34ProtocolSettings = wx34ProtocolSettings;
        this.kpProtocolSettings = kpProtocolSettings;
        this.meshKPProtocolSettings = meshKPProtocolSettings;
        protocols.clear();
        if (wx34ProtocolSettings.isUse()) protocols.add(Protocol.WX34_READ);
        if (kpProtocolSettings.isUse()) protocols.add(Protocol.KP_READ);
        if (meshKPProtocolSettings.isUse()) protocols.add(Protocol.MESH_KP_READ);
    }

    /**
     * Calibration mode: the same three switches select set-time protocols, while the mesh entry
     * stays MESH_KP_READ, so a mesh meter is read rather than set.
     */
    public void calibrationTimeSetting(WX34ProtocolSettings wx34ProtocolSettings, KPProtocolSettings kpProtocolSettings, MeshKPProtocolSettings meshKPProtocolSettings) {
        this.wx34ProtocolSettings = wx34ProtocolSettings;
        this.kpProtocolSettings = kpProtocolSettings;
        this.meshKPProtocolSettings = meshKPProtocolSettings;
        protocols.clear();
        if (wx34ProtocolSettings.isUse()) protocols.add(Protocol.WX34_SET_TIME);
        if (kpProtocolSettings.isUse()) protocols.add(Protocol.KP_SET_TIME);
        if (meshKPProtocolSettings.isUse()) protocols.add(Protocol.MESH_KP_READ);
    }

    @Override
    protected Void doInBackground(ReadRequest... readRequests) {

        // Retry counts, timeouts and channel lists are copied once at the start, so they hold for
        // the whole batch.
        int kpTryTimes = kpProtocolSettings.getRetryTimes();
        int kpOutTime = kpProtocolSettings.getOutTime();

        int meshKpTryTimes = meshKPProtocolSettings.getRetryTimes();
        int meshKpOutTime = meshKPProtocolSettings.getOutTime();
        ArrayList<String> meshKpchannels = meshKPProtocolSettings.getChannels();

        int wx34TryTimes = wx34ProtocolSettings.getRetryTimes();
        int wx34OutTime = wx34ProtocolSettings.getOutTime();

        ArrayList<String> channels = kpProtocolSettings.getChannels();
        for (int i = 0; i < readRequests.length; i++) {
            // Cancellation is checked before each request and before each send, so a cancel takes
            // effect after at most the send in progress, which can block up to its timeout.
            if (isCancelled()) return null;

            ReadRequest readRequest = readRequests[i];
            // 请求开始
            Message message = uiHandler.obtainMessage(101);
            message.obj = readRequest;
            message.sendToTarget();
            String code = readRequest.getMeterCode();
            // A null default protocol selects the search over the protocol list; otherwise that
            // protocol is tried first.
            Protocol queryProtocol = readRequest.getDefaultProtocol();

            DataModel dataModel = null;
            Protocol resultProtocol = null;
            if (queryProtocol == null) {
                // 成功的协议换到首位，下一个请求优先使用
                searchProtocols:
                for (int j = 0; j < protocols.size(); j++) {
                    // With protocols [WX34_READ, KP_READ, MESH_KP_READ], a KP reply at j = 1 swaps
                    // indexes 0 and 1, giving [KP_READ, WX34_READ, MESH_KP_READ], so the next
                    // request tries KP first.
                    Protocol protocol = protocols.get(j);
                    if (isCancelled()) return null;
                    switch (protocol) {
                        case KP_READ:
                            // Each channel is tried kpTryTimes times before the next one: 3
                            // channels and 2 retries give up to 6 sends, each waiting up to
                            // kpOutTime seconds. An empty channel list or a retry count of 0 sends
                            // nothing for this protocol.
                            for (String channel : channels) {
                                if (isCancelled()) return null;
                                for (int k = 0; k < kpTryTimes; k++) {
                                    if (isCancelled()) return null;
                                    KPRead kpRead = new KPRead(code, kpOutTime, channel);
                                    dataModel = readClient.send(kpRead);
                                    if (dataModel != null) {
                                        resultProtocol = protocol;
                                        // Swapping is safe mid-loop because searchProtocols is left right
                                        // after the swap.
                                        Collections.swap(protocols, 0, j);
                                        break searchProtocols;
                                    }
                                }
                            }
                            break;
                        case WX34_READ:
                            // WX34 has no channel, so it makes at most wx34TryTimes sends.
                            for (int k = 0; k < wx34TryTimes; k++) {
                                if (isCancelled()) return null;
                                WX34Read wx34Read = new WX34Read(code, wx34OutTime);
                                dataModel = readClient.send(wx34Read);
                                if (dataModel != null) {
                                    resultProtocol = protocol;
                                    Collections.swap(protocols, 0, j);
                                    break searchProtocols;
                                }
                            }
                            break;
                        case MESH_KP_READ:
                            for (String channel : meshKpchannels) {
                                if (isCancelled()) return null;
                                for (int k = 0; k < meshKpTryTimes; k++) {
                                    if (isCancelled()) return null;
                                    MeshKPRead kpRead = new MeshKPRead(code, meshKpOutTime, channel);
                                    dataModel = readClient.send(kpRead);
                                    if (dataModel != null) {
                                        resultProtocol = protocol;
                                        Collections.swap(protocols, 0, j);
                                        break searchProtocols;
                                    }
                                }
                            }
                            break;
                        // A set-time success yields the blank DataModel that ReadClient creates
                        // when the time reply decodes.
                        case WX34_SET_TIME: // 34代设置时间
                            for (int k = 0; k < wx34TryTimes; k++) {
                                if (isCancelled()) return null;
                                WX34SetTime setTime = new WX34SetTime(code, wx34OutTime);
                                dataModel = readClient.send(setTime);
                                if (dataModel != null) {
                                    resultProtocol = protocol;
                                    Collections.swap(protocols, 0, j);
                                    break searchProtocols;
                                }
                            }
                            break;
                        // Protocols without a case here send nothing and the search moves to the
                        // next entry.
                        default:
                            break;
                    }
                }
            } else {
                // The label is on the switch, so break readDefault leaves the channel and retry loops at
                // once. The fallback below then sees the non-null dataModel and is skipped.
                readDefault:
                switch (queryProtocol) {
                    case KP_READ:
                        for (String channel : channels) {
                            if (isCancelled()) return null;
                            for (int k = 0; k < kpTryTimes; k++) {
                                if (isCancelled()) return null;
                                KPRead kpRead = new KPRead(code, kpOutTime, channel);
                                dataModel = readClient.send(kpRead);
                                if (dataModel != null) {
                                    resultProtocol = queryProtocol;
                                    break readDefault;
                                }
                            }
                        }
                        break;

                    case WX34_READ:
                        for (int k = 0; k < wx34TryTimes; k++) {
                            if (isCancelled()) return null;
                            WX34Read wx34Read = new WX34Read(code, wx34OutTime);
                            dataModel = readClient.send(wx34Read);
                            if (dataModel != null) {
                                resultProtocol = queryProtocol;
                                break readDefault;
                            }
                        }
                        break;
                    case MESH_KP_READ:
                        for (String channel : meshKpchannels) {
                            if (isCancelled()) return null;
                            for (int k = 0; k < meshKpTryTimes; k++) {
                                if (isCancelled()) return null;
                                MeshKPRead kpRead = new MeshKPRead(code, meshKpOutTime, channel);
                                dataModel = readClient.send(kpRead);
                                if (dataModel != null) {
                                    resultProtocol = queryProtocol;
                                    break readDefault;
                                }
                            }
                        }
                        break;
                    case WX34_SET_TIME: // 34代设置时间
                        for (int k = 0; k < wx34TryTimes; k++) {
                            if (isCancelled()) return null;
                            WX34SetTime setTime = new WX34SetTime(code, wx34OutTime);
                            dataModel = readClient.send(setTime);
                            if (dataModel != null) {
                                resultProtocol = queryProtocol;
                                break readDefault;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // 默认协议失败时，依次尝试其余协议
                if (dataModel == null) {
                    searchProtocols:
                    for (Protocol protocol : protocols) {
                        if (isCancelled()) return null;
                        // Skips only the default protocol already tried above; if it was not in
                        // the list, every listed protocol is tried.
                        if (protocol == queryProtocol) {
                            continue;
                        }
                        switch (protocol) {
                            case KP_READ:
                                for (String channel : channels) {
                                    if (isCancelled()) return null;
                                    for (int k = 0; k < kpTryTimes; k++) {
                                        if (isCancelled()) return null;
                                        KPRead kpRead = new KPRead(code, kpOutTime, channel);
                                        dataModel = readClient.send(kpRead);
                                        if (dataModel != null) {
                                            resultProtocol = protocol;
                                            break searchProtocols;
                                        }
                                    }
                                }
                                break;
                            case WX34_READ:
                                for (int k = 0; k < wx34TryTimes; k++) {
                                    if (isCancelled()) return null;
                                    WX34Read wx34Read = new WX34Read(code, wx34OutTime);
                                    dataModel = readClient.send(wx34Read);
                                    if (dataModel != null) {
                                        resultProtocol = protocol;
                                        break searchProtocols;
                                    }
                                }
                                break;
                            case MESH_KP_READ:
                                for (String channel : meshKpchannels) {
                                    if (isCancelled()) return null;
                                    for (int k = 0; k < meshKpTryTimes; k++) {
                                        if (isCancelled()) return null;
                                        MeshKPRead kpRead = new MeshKPRead(code, meshKpOutTime, channel);
                                        dataModel = readClient.send(kpRead);
                                        if (dataModel != null) {
                                            resultProtocol = protocol;
                                            break searchProtocols;
                                        }
                                    }
                                }
                                break;
                            case WX34_SET_TIME: // 34代设置时间
                                for (int k = 0; k < wx34TryTimes; k++) {
                                    if (isCancelled()) return null;
                                    WX34SetTime setTime = new WX34SetTime(code, wx34OutTime);
                                    dataModel = readClient.send(setTime);
                                    if (dataModel != null) {
                                        resultProtocol = protocol;
                                        break searchProtocols;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // 单个请求完成
            Message messageSuccess = uiHandler.obtainMessage(103);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ReadRequest", readRequest);
            if (resultProtocol != null) {
                bundle.putSerializable("Protocol", resultProtocol);
            }
            if (dataModel != null) {
                bundle.putSerializable("DataModel", dataModel);
            }
            // Holds the zero-based index of this request, so the third request in the batch sends
            // 2.
            bundle.putInt("QueueSize", i);
            messageSuccess.setData(bundle);
            messageSuccess.sendToTarget();
        }
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground returns; after cancel, AsyncTask calls
     * onCancelled instead, so message 104 is not sent.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // 全部请求完成
        uiHandler.obtainMessage(104).sendToTarget();
    }
}
