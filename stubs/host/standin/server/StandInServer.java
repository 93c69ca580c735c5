package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the gas company's meter-reading server and for Aliyun OSS, which cannot be reached
 * from here. It runs in-process on a free 127.0.0.1 port, starts from stubs/data/server-seed.json
 * and keeps its state while it runs: it checks passwords (kept as MD5) and login tokens, serves
 * task lists, downloads and customer data from the seed, stores uploaded readings and exception
 * data, computes bills from the readings it is sent, and keeps the objects that the OSS SDK puts
 * (signature checked with the seed's key pair) so their URLs resolve.
 * start() also points the app here through the system properties reading.gascom.host,
 * reading.oss.endpoint, reading.oss.accessKey and reading.oss.secretKey.
 */
public class StandInServer {
    private static final String API = "/ygp/meterReadMachine/";

    private final HttpServer http;
    private final String host;
    private final JSONObject seed;
    private final Map<String, String> md5Passwords = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> authCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> readings = new ConcurrentHashMap<>();
    private final List<JSONObject> exceptionUploads = new ArrayList<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "127.0.0.1:" + http.getAddress().getPort();
        try (InputStream in = StandInServer.class.getResourceAsStream("/server-seed.json")) {
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8).replace("${host}", host)
                    .replace("${port}", String.valueOf(http.getAddress().getPort())));
        }
        for (JSONObject operator : list("operators")) {
            md5Passwords.put(operator.getString("workCode"), md5(operator.getString("password")));
        }
        for (JSONObject task : list("tasks")) {
            for (JSONObject customer : customers(task)) {
                for (Map.Entry<String, Object> field : seed.getJSONObject("custDefaults").entrySet()) {
                    customer.putIfAbsent(field.getKey(), field.getValue());
                }
            }
        }
        http.createContext("/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().startsWith(API)) {
                    api(exchange);
                } else {
                    oss(exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, result("99").fluentPut("msg", "系统错误"));
            }
        });
        http.start();
    }

    /**
     * Starts a server with the seed's state and points the app's settings at it.
     */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        System.setProperty("reading.gascom.host", server.host);
        System.setProperty("reading.oss.endpoint", "http://" + server.host);
        JSONObject oss = server.seed.getJSONObject("oss");
        System.setProperty("reading.oss.accessKey", oss.getString("accessKey"));
        System.setProperty("reading.oss.secretKey", oss.getString("secretKey"));
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * "127.0.0.1:port", the domainName of the first seeded company (the second has "localhost:port").
     */
    public String host() {
        return host;
    }

    /**
     * The code that getAuthCode "texted" to the operator's mobile.
     */
    public String authCode(String workCode) {
        return authCodes.get(workCode);
    }

    /**
     * The exception data uploads received so far, each {operId, deptCode, exceptionData}.
     */
    public List<JSONObject> exceptionUploads() {
        synchronized (exceptionUploads) {
            return new ArrayList<>(exceptionUploads);
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(API.length());
        JSONObject in = JSON.parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        switch (name) {
            case "getGasCom":
                reply(exchange, 200, result("01").fluentPut("deptInfoList", seed.getJSONArray("companies")));
                return;
            case "login":
                reply(exchange, 200, login(in));
                return;
            case "getAuthCode":
                reply(exchange, 200, authCode(in));
                return;
            case "changePassword":
                reply(exchange, 200, changePassword(in));
                return;
            default:
        }
        JSONObject operator = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
        if (operator == null || (in.containsKey("operId") && !operator.getString("operId").equals(in.getString("operId")))) {
            reply(exchange, 401, result("03").fluentPut("msg", "登录已失效，请重新登录"));
            return;
        }
        String operId = operator.getString("operId");
        if (operator.getBooleanValue("cancelled")) {
            reply(exchange, 200, new JSONObject().fluentPut("effective", "false"));
            return;
        }
        switch (name) {
            case "getTaskList":
                JSONArray taskList = new JSONArray();
                for (JSONObject task : tasksOf(operId)) {
                    taskList.add(new JSONObject().fluentPut("taskId", task.get("taskId")).fluentPut("taskName", task.get("taskName"))
                            .fluentPut("recordNum", String.valueOf(customers(task).size()))
                            .fluentPut("startDate", task.get("startDate")).fluentPut("endDate", task.get("endDate")));
                }
                reply(exchange, 200, result("01").fluentPut("taskList", taskList));
                return;
            case "downloadTask": {
                JSONObject task = taskOf(operId, in.getString("taskId"));
                if (task == null) {
                    reply(exchange, 404, result("02").fluentPut("msg", "任务不存在"));
                } else {
                    reply(exchange, 200, result("01").fluentPut("taskDetail", task.getJSONArray("taskDetail")));
                }
                return;
            }
            case "getUnReadTypeList":
                reply(exchange, 200, result("01").fluentPut("unReadTypeList", seed.getJSONArray("unReadTypeList")));
                return;
            case "getEcbConfig":
                reply(exchange, 200, result("01").fluentPut("ecbConfig", seed.getJSONObject("ecbConfig")));
                return;
            case "getOutTimeTaskList": {
                JSONArray outTime = new JSONArray();
                for (String taskId : in.getString("taskIds").split(",")) {
                    if (!taskId.isEmpty() && taskOf(operId, taskId) == null) {
                        outTime.add(taskId);
                    }
                }
                reply(exchange, 200, new JSONObject().fluentPut("respCode", "01").fluentPut("data", outTime));
                return;
            }
            case "uploadTask":
            case "uploadTaskForDeal":
                reply(exchange, 200, upload(operId, in));
                return;
            case "uploadException":
                synchronized (exceptionUploads) {
                    exceptionUploads.add(in.fluentPut("operId", operId));
                }
                reply(exchange, 200, result("01"));
                return;
            case "downloadRepair": {
                JSONArray data = new JSONArray();
                for (JSONObject reading : readings.values()) {
                    if (operId.equals(reading.getString("operId"))) {
                        data.add(reading);
                    }
                }
                reply(exchange, 200, result("01").fluentPut("readingData", data));
                return;
            }
            case "getTaskCustList": {
                JSONObject task = taskOf(operId, in.getString("taskId"));
                reply(exchange, 200, task == null ? result("02") : result("01").fluentPut("custInfo", customers(task)));
                return;
            }
            case "getCustInfo": {
                JSONObject customer = record(operId, in.getString("recordId"));
                reply(exchange, 200, customer == null ? new JSONObject().fluentPut("respCode", "02") : new JSONObject().fluentPut("respCode", "01")
                        .fluentPut("custBalance", customer.get("custBalance")).fluentPut("respMsg", customer.getJSONArray("custBillList")));
                return;
            }
            case "getCustMsg": {
                JSONObject customer = customer(operId, in.getString("custCode"));
                if (customer == null || !customer.getString("custId").equals(in.getString("custId"))) {
                    reply(exchange, 200, new JSONObject().fluentPut("code", "02"));
                    return;
                }
                JSONObject data = custMsg(customer.getString("custCode"));
                data.fluentPut("totalUsedAmount", customer.get("totalUsedAmount")).fluentPut("lastBuyGasTime", customer.get("lastBuyGasTime"))
                        .fluentPut("custLabel", customer.get("custLabel"));
                reply(exchange, 200, new JSONObject().fluentPut("code", "01").fluentPut("data", data));
                return;
            }
            case "getCustScInfo": {
                JSONObject customer = customer(operId, in.getString("custCode"));
                if (customer == null) {
                    reply(exchange, 200, result("02"));
                    return;
                }
                JSONObject msg = custMsg(customer.getString("custCode"));
                JSONObject data = new JSONObject();
                for (String key : Arrays.asList("whetherExistScTask", "scTaskId", "lastScTime", "lastScStatus")) {
                    data.put(key, msg.get(key));
                }
                reply(exchange, 200, result("01").fluentPut("data", data));
                return;
            }
            case "getBillInfo": {
                JSONArray data = new JSONArray();
                for (String recordId : in.getString("recordIds").split(",")) {
                    JSONObject customer = record(operId, recordId);
                    if (customer != null) {
                        JSONArray bills = customer.getJSONArray("custBillList");
                        data.add(new JSONObject().fluentPut("recordId", recordId).fluentPut("hasPaid", bills.isEmpty() ? 200 : 0)
                                .fluentPut("custBalance", customer.get("custBalance")).fluentPut("custBillList", bills));
                    }
                }
                reply(exchange, 200, result("01").fluentPut("data", data));
                return;
            }
            case "calculateBills":
                reply(exchange, 200, calculateBills(operId, in));
                return;
            default:
                reply(exchange, 404, result("02").fluentPut("msg", "no such request: " + name));
        }
    }

    private JSONObject login(JSONObject in) {
        JSONObject operator = operator(in.getString("workCode"));
        if (operator == null || !operator.getString("comCode").equals(in.getString("comCode"))
                || !md5Passwords.get(operator.getString("workCode")).equals(in.getString("password"))) {
            return result("02").fluentPut("msg", "账号或者密码输入错误");
        }
        if (operator.getBooleanValue("cancelled")) {
            return result("00").fluentPut("msg", "用户已经注销了");
        }
        String token = operator.containsKey("token") ? operator.getString("token") : UUID.randomUUID().toString();
        tokens.put(token, operator);
        JSONObject userInfo = new JSONObject();
        for (String key : Arrays.asList("operName", "deptName", "operId", "deptCode")) {
            userInfo.put(key, operator.get(key));
        }
        return result("01").fluentPut("token", token).fluentPut("needPicture", operator.get("needPicture")).fluentPut("userInfo", userInfo);
    }

    private JSONObject authCode(JSONObject in) {
        JSONObject operator = operator(in.getString("workCode"));
        if (operator == null) {
            return result("02").fluentPut("errCode", 1).fluentPut("errMsg", "工号不存在");
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        authCodes.put(operator.getString("workCode"), code);
        String mobile = operator.getString("mobile");
        System.out.println("stand-in server: code " + code + " sent to " + mobile);
        return result("01").fluentPut("mobile", mobile.substring(0, 3) + "****" + mobile.substring(7));
    }

    private JSONObject changePassword(JSONObject in) {
        String workCode = in.getString("workCode");
        String code = authCodes.get(workCode);
        if (code == null || !code.equals(in.getString("code"))) {
            return result("02").fluentPut("errCode", 1).fluentPut("errMsg", "验证码错误");
        }
        authCodes.remove(workCode);
        md5Passwords.put(workCode, in.getString("password"));
        return result("01");
    }

    /**
     * Keeps every reading of a record of the task, and a changed mobile as the customer's.
     */
    private JSONObject upload(String operId, JSONObject in) {
        String taskId = in.getString("taskId");
        if (taskOf(operId, taskId) == null) {
            return result("02").fluentPut("rstMsg", "任务" + taskId + "不存在");
        }
        JSONArray accepted = new JSONArray();
        for (Object point : JSON.parseArray(in.getString("taskData"))) {
            for (Object item : ((JSONObject) point).getJSONArray("readingData")) {
                JSONObject reading = (JSONObject) item;
                JSONObject customer = record(operId, reading.getString("recordId"));
                if (customer == null || !taskId.equals(taskIdOf(customer))) {
                    continue;
                }
                for (String key : Arrays.asList("mobile", "contactMobile")) {
                    if (reading.getString(key) != null) {
                        customer.put(key, reading.getString(key));
                    }
                }
                readings.put(operId + "/" + reading.getString("recordId"), reading.fluentPut("taskId", taskId).fluentPut("operId", operId));
                accepted.add(new JSONObject().fluentPut("recordId", reading.getString("recordId")));
            }
        }
        return result("01").fluentPut("data", accepted);
    }

    /**
     * The period's usage of the customer's meters, priced by the tiers of its gas property type,
     * less the free quota of its customer type, plus the bills it still owes.
     */
    private JSONObject calculateBills(String operId, JSONObject in) {
        BigDecimal usage = BigDecimal.ZERO;
        JSONObject customer = null;
        String readingTime = "";
        for (Object item : in.getJSONArray("meterList")) {
            JSONObject meter = (JSONObject) item;
            JSONObject record = null;
            for (JSONObject task : tasksOf(operId)) {
                for (JSONObject c : customers(task)) {
                    if (c.getString("meterId").equals(meter.getString("meterId")) && c.getString("custId").equals(in.getString("custId"))) {
                        record = c;
                    }
                }
            }
            if (record == null || meter.getString("thisReading") == null) {
                return result("02").fluentPut("msg", "表具" + meter.getString("meterCode") + "不存在或未抄表");
            }
            BigDecimal used = new BigDecimal(meter.getString("thisReading")).subtract(new BigDecimal(record.getString("lastReading")));
            if (used.signum() < 0) {
                return result("02").fluentPut("msg", "本次读数小于上次读数");
            }
            usage = usage.add(used);
            customer = record;
            readingTime = meter.getString("thisReadingTime");
        }
        if (customer == null) {
            return result("02").fluentPut("msg", "没有表具");
        }
        JSONArray tiers = seed.getJSONObject("prices").getJSONArray(customer.getString("gasPropType"));
        if (tiers == null) {
            tiers = seed.getJSONObject("prices").getJSONArray("default");
        }
        JSONObject stage = new JSONObject();
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal lower = BigDecimal.ZERO;
        for (int i = 0; i < tiers.size(); i++) {
            JSONObject tier = tiers.getJSONObject(i);
            BigDecimal upper = tier.containsKey("upTo") ? tier.getBigDecimal("upTo").min(usage) : usage;
            BigDecimal gas = upper.subtract(lower).max(BigDecimal.ZERO);
            BigDecimal money = gas.multiply(tier.getBigDecimal("price")).setScale(2, RoundingMode.HALF_UP);
            stage.fluentPut("useGas" + (i + 1), gas.toPlainString()).fluentPut("price" + (i + 1), tier.getString("price"))
                    .fluentPut("useMoney" + (i + 1), money.toPlainString());
            amount = amount.add(money);
            lower = upper.max(lower);
        }
        String price = tiers.getJSONObject(0).getString("price");
        JSONObject billInfo = new JSONObject();
        BigDecimal freeAmount = BigDecimal.ZERO;
        String free = seed.getJSONObject("freeUsage").getString(customer.getString("gasCustType"));
        if (free != null) {
            BigDecimal freeUsage = new BigDecimal(free).min(usage);
            freeAmount = freeUsage.multiply(new BigDecimal(price)).setScale(2, RoundingMode.HALF_UP);
            billInfo.fluentPut("freeUsage", freeUsage.toPlainString()).fluentPut("freeAmount", freeAmount.toPlainString());
        }
        BigDecimal owed = BigDecimal.ZERO;
        BigDecimal lateFee = BigDecimal.ZERO;
        for (Object bill : customer.getJSONArray("custBillList")) {
            owed = owed.add(((JSONObject) bill).getBigDecimal("billAmount"));
            lateFee = lateFee.add(((JSONObject) bill).getBigDecimal("lateFee"));
        }
        BigDecimal total = amount.subtract(freeAmount).add(owed).add(lateFee);
        BigDecimal balance = new BigDecimal(customer.getString("custBalance"));
        stage.fluentPut("feeAmount", freeAmount.negate().toPlainString()).fluentPut("thisPrice", price)
                .fluentPut("thisYear", readingTime == null ? "" : new java.text.SimpleDateFormat("yyyy").format(new java.util.Date(Long.parseLong(readingTime))));
        JSONObject msg = custMsg(customer.getString("custCode"));
        billInfo.fluentPut("meterStatus", msg.get("meterStatus")).fluentPut("payType", msg.get("payType"))
                .fluentPut("balance", balance.toPlainString()).fluentPut("needPay", total.subtract(balance).max(BigDecimal.ZERO).toPlainString())
                .fluentPut("usage", usage.toPlainString()).fluentPut("price", price).fluentPut("amount", amount.toPlainString())
                .fluentPut("lateFee", lateFee.toPlainString()).fluentPut("totalAmount", total.toPlainString())
                .fluentPut("stageDetail", new JSONArray().fluentAdd(stage));
        return result("01").fluentPut("billInfo", billInfo);
    }

    /**
     * The server's own domain stands for the seed's bucket, as a custom domain bound to it does:
     * PUT keeps an object at /key when its OSS signature is made with the seed's key pair; GET
     * gives it back.
     */
    private void oss(HttpExchange exchange) throws Exception {
        // The SDK asks for "//key" when the endpoint is an IP address, which a URI reads as an authority.
        String key = URLDecoder.decode(exchange.getRequestURI().getRawSchemeSpecificPart().replaceFirst("^/+", "").replaceFirst("\\?.*", ""), "UTF-8");
        JSONObject keys = seed.getJSONObject("oss");
        // GET needs no signature here, while OSS asks for one unless the bucket's ACL allows
        // public read. A Range header is also ignored: the whole object always comes back with
        // 200, where OSS answers a range with 206 and only those bytes.
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] object = objects.get(key);
            if (object == null) {
                ossError(exchange, 404, "NoSuchKey");
            } else {
                // Unlike an OSS GET, the answer carries no ETag, Content-Type or x-oss-meta-
                // headers, because only the bytes were kept at PUT.
                send(exchange, 200, object);
            }
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            String resource = "/" + keys.getString("bucket") + "/" + key;
            String expected = "OSS " + keys.getString("accessKey") + ":" + sign(exchange, keys.getString("secretKey"), resource);
            // Only the signature is compared. OSS also rejects a request whose Date is more than
            // 15 minutes off its clock (RequestTimeTooSkewed) and a body that does not match its
            // Content-MD5 header (InvalidDigest). Neither is checked here, so a stale or
            // mismatched upload is still stored.
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                ossError(exchange, 403, "SignatureDoesNotMatch");
                return;
            }
            byte[] object = readAll(exchange.getRequestBody());
            // Only the body is kept. OSS also stores the Content-Type and the x-oss-meta- headers
            // of the PUT with the object and returns them on later reads.
            objects.put(key, object);
            exchange.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(object)).toUpperCase() + "\"");
            exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            send(exchange, 200, new byte[0]);
        } else {
            // HEAD, DELETE, POST and every other verb get 405 here, while OSS serves HEAD and
            // DELETE on objects.
            ossError(exchange, 405, "MethodNotAllowed");
        }
    }

    private static void ossError(HttpExchange exchange, int status, String code) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        // The error body holds only Code, with Message repeating the code. OSS's error XML also
        // carries RequestId and HostId and a readable Message.
        send(exchange, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * OSS header signature: HMAC-SHA1 of verb, Content-MD5, Content-Type, Date, the x-oss-
     * headers and the resource.
     */
    private static String sign(HttpExchange exchange, String secret, String resource) throws Exception {
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(exchange.getRequestHeaders());
        StringBuilder text = new StringBuilder(exchange.getRequestMethod()).append('\n');
        for (String name : Arrays.asList("Content-MD5", "Content-Type", "Date")) {
            text.append(headers.containsKey(name) ? headers.get(name).get(0) : "").append('\n');
        }
        Map<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey().toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        for (Map.Entry<String, String> header : ossHeaders.entrySet()) {
            text.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.append(resource).toString().getBytes(StandardCharsets.UTF_8)));
    }

    private List<JSONObject> list(String key) {
        return seed.getJSONArray(key).toJavaList(JSONObject.class);
    }

    private JSONObject operator(String workCode) {
        for (JSONObject operator : list("operators")) {
            if (operator.getString("workCode").equals(workCode)) {
                return operator;
            }
        }
        return null;
    }

    private List<JSONObject> tasksOf(String operId) {
        List<JSONObject> tasks = new ArrayList<>();
        for (JSONObject task : list("tasks")) {
            if (task.getJSONArray("operIds").contains(operId)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    private JSONObject taskOf(String operId, String taskId) {
        for (JSONObject task : tasksOf(operId)) {
            if (task.getString("taskId").equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    private String taskIdOf(JSONObject customer) {
        for (JSONObject task : list("tasks")) {
            if (customers(task).contains(customer)) {
                return task.getString("taskId");
            }
        }
        return null;
    }

    private static List<JSONObject> customers(JSONObject task) {
        List<JSONObject> customers = new ArrayList<>();
        for (Object region : task.getJSONArray("taskDetail")) {
            customers.addAll(((JSONObject) region).getJSONArray("custInfo").toJavaList(JSONObject.class));
        }
        return customers;
    }

    private JSONObject record(String operId, String recordId) {
        for (JSONObject task : tasksOf(operId)) {
            for (JSONObject customer : customers(task)) {
                if (customer.getString("recordId").equals(recordId)) {
                    return customer;
                }
            }
        }
        return null;
    }

    private JSONObject customer(String operId, String custCode) {
        for (JSONObject task : tasksOf(operId)) {
            for (JSONObject customer : customers(task)) {
                if (customer.getString("custCode").equals(custCode)) {
                    return customer;
                }
            }
        }
        return null;
    }

    private JSONObject custMsg(String custCode) {
        JSONObject msg = (JSONObject) seed.getJSONObject("custMsgDefaults").clone();
        JSONObject own = seed.getJSONObject("custMsg").getJSONObject(custCode);
        if (own != null) {
            msg.putAll(own);
        }
        return msg;
    }

    private static JSONObject result(String successFlag) {
        return new JSONObject().fluentPut("successFlag", successFlag);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The operator's task as getTaskList and downloadTask serve it, null when it is not on the
     * operator's list. A test changes the customers in its taskDetail, and the next task list and
     * download send the change.
     */
    public JSONObject task(String operId, String taskId) {
        return taskOf(operId, taskId);
    }

    /**
     * Takes the task off the operator's list, as the server does with a task that is out of time.
     */
    public void withdrawTask(String operId, String taskId) {
        taskOf(operId, taskId).getJSONArray("operIds").remove(operId);
    }

    /**
     * The last reading of the record that the operator uploaded, as the app sent it; null before any.
     */
    public JSONObject reading(String operId, String recordId) {
        return readings.get(operId + "/" + recordId);
    }

    /**
     * Deactivates the operator, as the company does with an account it stops: its requests are
     * answered {"effective":"false"} and it can no longer log in.
     */
    public void deactivate(String workCode) {
        operator(workCode).put("cancelled", true);
    }

    /**
     * Has every later login of the operator get this token, as a server that issues fixed tokens
     * does (the app shows its re-upload button for the token "langXin").
     */
    public void issueToken(String workCode, String token) {
        operator(workCode).put("token", token);
    }
}
