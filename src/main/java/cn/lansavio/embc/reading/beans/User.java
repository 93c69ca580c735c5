/*
 * Holds an operator's session details: name, work code, password, department name and code,
 * operator id, token, server URL, a login flag and a take-picture flag. Each field is read and
 * written through its own accessor, with no checks and no link between fields.
 */
package cn.lansavio.embc.reading.beans;

public class User {
    private String operName;
    private String workCode;
    private String operPassword;
    private String deptName;
    private String operId;
    private String token;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * setLogin changes only this flag. The token and other fields keep their values, so clearing
     * them on logout must be done through their own setters.
     */
    private boolean isLogin;

    private String serverUrl;
    private String deptCode;
    private boolean isNeedTakePic;

    /**
     * Most parameters are Strings in a fixed order, with deptName before deptCode and operId
     * before token, so swapped arguments compile without error. isNeedTakePic is not a parameter
     * and starts false.
     */
    public User(String operName, String workCode, String operPassword, String deptName, String deptCode, String operId, String token, boolean isLogin, String serverUrl) {
        this.operName = operName;
        this.workCode = workCode;
        this.operPassword = operPassword;
        this.deptName = deptName;
        this.deptCode = deptCode;
        this.operId = operId;
        this.token = token;
        this.isLogin = isLogin;
        this.serverUrl = serverUrl;
    }

    public void setOperName(String operName) {
        this.operName = operName;
    }

    public void setWorkCode(String workCode) {
        this.workCode = workCode;
    }

    public void setOperPassword(String operPassword) {
        this.operPassword = operPassword;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setOperId(String operId) {
        this.operId = operId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOperName() {
        return operName;
    }

    public String getWorkCode() {
        return workCode;
    }

    public String getOperPassword() {
        return operPassword;
    }

    public String getToken() {
        return token;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getOperId() {
        return operId;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean getIsNeedTakePic() {
        return isNeedTakePic;
    }

    public void setIsNeedTakePic(boolean needTakePic) {
        isNeedTakePic = needTakePic;
    }
}
