package cn.lansavio.embc.reading.beans;

/**
 * A reading task of the operator. Two tasks are the same task when their taskId is equal, whatever
 * their counts: SyncReadTask compares the local list with the server's by equals.
 */
public class Task {
    private String taskId;
    private String taskName;
    private int downloadStatus;
    private int totalNum;
    private int readNum;
    private int uploadNum;
    private int outTime;
    private String updateTime;

    public Task(String taskId, String taskName) {
        this.taskId = taskId;
        this.taskName = taskName;
    }

    public Task(String taskId, String taskName, int downloadStatus, int totalNum, int readNum, int uploadNum, int outTime) {
        this(taskId, taskName);
        this.downloadStatus = downloadStatus;
        this.totalNum = totalNum;
        this.readNum = readNum;
        this.uploadNum = uploadNum;
        this.outTime = outTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getUploadNum() {
        return uploadNum;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Task)) return false;
        Task other = (Task) o;
        return taskId == null ? other.taskId == null : taskId.equals(other.taskId);
    }

    @Override
    public int hashCode() {
        return taskId == null ? 0 : taskId.hashCode();
    }
}
