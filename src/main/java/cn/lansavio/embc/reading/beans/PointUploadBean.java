package cn.lansavio.embc.reading.beans;

/**
 * What SingleUploadTask uploads: a whole task, one point of it or one meter (recordId), and whether
 * rows already uploaded are sent again.
 */
public class PointUploadBean {
    private String taskId;
    private String pointId;
    private String recordId;
    private boolean again;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public boolean isAgain() {
        return again;
    }

    public void setAgain(boolean again) {
        this.again = again;
    }
}
