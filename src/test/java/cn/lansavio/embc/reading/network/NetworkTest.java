/*
 * Drives Network's login, password and task download calls against a StandInServer that is started
 * before each test and stopped after it. Asynchronous calls report through a BaseCallback. await
 * hands an Answer to the call and pumps the main looper until one of its methods fires, so
 * callbacks posted to the main thread get to run. The synchronous calls return okhttp Responses,
 * which are read directly. A successful login supplies the token that the task list and download
 * calls need.
 */
package cn.lansavio.embc.reading.network;

import android.os.Looper;

import cn.lansavio.embc.reading.utils.MD5;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import okhttp3.Response;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private StandInServer server;
    private final Network network = new Network();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs an asynchronous request and lets the main looper deliver its answer. */
    private Answer await(Consumer<BaseCallback> request) throws InterruptedException {
        Answer answer = new Answer();
        request.accept(answer);
        // Polls up to 1000 times at 10 ms, about ten seconds. If neither callback fires, success
        // stays null, and a caller's assertTrue on it throws NullPointerException when the Boolean
        // is unboxed.
        for (int i = 0; i < 1000 && answer.success == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    /**
     * Logs in against the server's host with dept code "0001" and returns the token from the
     * success body; the test fails if the login is refused.
     */
    private String login(String workCode, String password) throws InterruptedException {
        Answer answer = await(cb -> network.login(workCode, password, server.host(), "0001", cb));
        assertTrue(answer.success);
        return answer.body.getString("token");
    }

    @Test
    public void companyListLeadsToLoginAndWrongPasswordIsRefused() throws Exception {
        Answer companies = await(network::getGasCom);
        // deptInfoList holds the company list as a JSON string, so it is parsed a second time. The
        // first entry's domainName must equal the server's host, and the login below uses that
        // entry.
        JSONObject company = JSON.parseArray(companies.body.getString("deptInfoList")).getJSONObject(0);
        assertEquals(server.host(), company.getString("domainName"));

        Answer ok = await(cb -> network.login("sr001", "sr123456", company.getString("domainName"), company.getString("deptCode"), cb));
        assertTrue(ok.success);
        // userInfo is likewise a nested JSON string.
        JSONObject userInfo = JSON.parseObject(ok.body.getString("userInfo"));
        assertEquals("OP0011", userInfo.getString("operId"));
        assertEquals("0011", userInfo.getString("deptCode"));

        // A wrong password reaches onFailure, with successFlag "02" in the body.
        Answer wrong = await(cb -> network.login("sr001", "sr654321", server.host(), "0001", cb));
        assertFalse(wrong.success);
        assertEquals("02", wrong.body.getString("successFlag"));
    }

    @Test
    public void passwordChangedWithAuthCodeLogsIn() throws Exception {
        assertTrue(await(cb -> network.getAuthCode(server.host(), "px001", cb)).success);
        // A wrong auth code is refused with ERR_SERVER. The new password is always sent as its MD5
        // hash.
        Answer badCode = await(cb -> network.changePassword(server.host(), "px001", "000000x", MD5.MD5Encode("newpass99"), cb));
        assertEquals(Network.ERR_SERVER, badCode.errCode);
        // The valid code is read back from the server, which issued it during the getAuthCode call
        // above. Logging in with the new password then proves the change took effect.
        String code = server.authCode("px001");
        assertTrue(await(cb -> network.changePassword(server.host(), "px001", code, MD5.MD5Encode("newpass99"), cb)).success);
        login("px001", "newpass99");
    }

    @Test
    public void seededTaskDownloadsWithTheLoginToken() throws Exception {
        String token = login("sr001", "sr123456");
        // This call is synchronous, so the body is read on the test thread without pumping the
        // looper.
        JSONArray tasks = JSON.parseObject(network.syncGetTaskList(server.host(), "OP0011", token, "0011").body().string())
                .getJSONArray("taskList");
        assertEquals("T2405A", tasks.getJSONObject(0).getString("taskId"));
        assertEquals("5", tasks.getJSONObject(0).getString("recordNum"));

        Response response = network.syncDownloadTask(server.host(), "0011", "T2405A", token);
        assertTrue(response.body().contentLength() > 0);
        JSONArray regions = JSON.parseArray(JSON.parseObject(response.body().string()).getString("taskDetail"));
        JSONObject meter = regions.getJSONObject(0).getJSONArray("custInfo").getJSONObject(0);
        assertEquals("R001", regions.getJSONObject(0).getString("regionCode"));
        assertEquals("3-2-501", meter.getString("custAddrDetail"));
        assertEquals("8801", meter.getString("commProtocol"));

        // With a wrong token, syncDownloadTask returns null instead of a Response.
        assertNull(network.syncDownloadTask(server.host(), "0011", "T2405A", "not-" + token));
    }

    /**
     * Records which callback fired. success is a Boolean, so null means no answer yet, and that is
     * the condition await polls.
     */
    private static class Answer implements BaseCallback {
        Boolean success;
        JSONObject body;
        int errCode;

        @Override
        public void onSuccess(JSONObject body) {
            this.body = body;
            success = true;
        }

        @Override
        public void onFailure(JSONObject body, int errCode) {
            this.body = body;
            this.errCode = errCode;
            success = false;
        }
    }
}
