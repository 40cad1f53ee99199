/*
 * Output line colour codes, BLACK as 0 and RED as 1, stored as ints in the face column.
 */
package com.huawei.anykit.taskmgr.taskinfo;

/**
 * Task output information font setting
 */
public enum TaskInfoFace {
    BLACK(0), RED(1);
    
    private int value = 0;
    private TaskInfoFace(int value) {
        this.value = value;
    }
    
    public int toInt() {
        return value;
    }
    
    /**
     * Indexes values() by the code, which works because each constant's value equals its position;
     * any code outside 0..1 yields null.
     */
    public static TaskInfoFace valueOf(int face) {
        if (face <= RED.toInt() && face >= BLACK.toInt()) {
            return TaskInfoFace.values()[face];
        }
        return null;
    }
}
