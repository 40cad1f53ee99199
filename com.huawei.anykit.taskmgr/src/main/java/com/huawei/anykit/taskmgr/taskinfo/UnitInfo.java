package com.huawei.anykit.taskmgr.taskinfo;

/**
 * One line of a task's output: when, what, and its face (TaskInfoFace value).
 */
public class UnitInfo {

    private String time;

    private String info;

    private int face;

    public UnitInfo(String time, String info, int face) {
        this.time = time;
        this.info = info;
        this.face = face;
    }

    public String getTime() {
        return time;
    }

    public String getInfo() {
        return info;
    }

    public int getFace() {
        return face;
    }

    /**
     * @return the output line: time, a space, the text
     */
    @Override
    public String toString() {
        return time + " " + info;
    }
}
