/*
 * Runs TaskMgr end to end on a test platform. Tasks named EchoTask are created, stopped, paused
 * and queried. The tests watch them through the state changes in EchoTask.STATES and through a
 * console view that records its lines. Each test uses its own devices (7, 8, 100 and 101) because
 * RAN and STATES are static and shared by all tests in the class. install also creates the project
 * database with the task output table before any test runs.
 */
package com.huawei.anykit.taskmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.anykit.db.project.ProjectDBMgr;
import com.huawei.anykit.taskmgr.control.TCBManager;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoMgr;
import com.huawei.anykit.taskmgr.thread.TaskRunnerMgr;
import com.huawei.anykit.test.TestPlatform;

import java.io.File;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class TaskMgrTest {

    @BeforeClass
    public static void install() throws Exception {
        TestPlatform.install("com.huawei.anykit.log", "com.huawei.anykit.core", "com.huawei.anykit.db", "com.huawei.anykit.taskmgr", "com.huawei.anykit.taskmgr/src/test/resources/contribution");
        // the current project's database, with the table the project manager creates
        ProjectDBMgr.getInstance().createDB(System.getProperty("user.dir") + File.separator + "project");
        // execute must return true, or every test fails in setup. The task_time, task_info and
        // task_face columns hold the same time, text and face that a UnitInfo holds.
        assertTrue(ProjectDBMgr.getInstance().getDB().execute("create cached table anykit_device_taskinfo_link "
                + "(id integer, device_ID integer, task_time varchar(50), task_info varchar(4000), task_face integer)"));
    }

    @Test
    public void createdTaskRunsShowsItsOutputAndStoresIt() throws Exception {
        final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
        // Device 7 is made current, so the device-7 task created below writes to this view.
        TaskOutput.getInstance().setCurrTaskDeviceId(7);
        // Each appended line is recorded trimmed, with the face first, so a plain line reads "null
        // ..." and a red one "RED ...".
        TaskOutput.getInstance().setTaskOutView(new IConsoleView() {
            public void outText(String text) {
            }

            public void appendText(String text) {
                shown.add(text.trim());
            }

            public void appendText(String text, TaskInfoFace taskInfo) {
                shown.add(taskInfo + " " + text.trim());
            }
        });

        // The argument 7 is the EchoTask's device, which is below WAITING, so the task writes its
        // lines and succeeds without waiting.
        long id = TaskMgr.getInstance().createTask("echotask", Integer.valueOf(7), 7, new ScheduleStrategy());
        waitFor(id + ":SUCCESS");

        assertTrue(EchoTask.STATES.indexOf(id + ":NOW") < EchoTask.STATES.indexOf(id + ":SUCCESS"));
        // Exactly the two lines of running are shown. Between the face and the text each holds its
        // time, which is not fixed, so only the start and the end are checked.
        assertEquals(2, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("null ") && shown.get(0).endsWith(" first line"));
        assertTrue(shown.get(1), shown.get(1).startsWith("RED ") && shown.get(1).endsWith(" second line"));
        // The same lines are stored for device 7 in the table created in install.
        String stored = TaskInfoMgr.getInstance().getDevicesTaskOutputInfo(7);
        assertTrue(stored, stored.contains(" first line") && stored.contains(" second line"));
    }

    @Test
    public void timedTaskStoppedBeforeItsStartNeverRuns() throws Exception {
        // The start time is one minute ahead, so both device-8 tasks are still waiting for it when
        // the first is stopped.
        ScheduleStrategy later = new ScheduleStrategy(false, new Time(System.currentTimeMillis() + 60000), true);
        long id = TaskMgr.getInstance().createTask(null, "EchoTask", Integer.valueOf(8), 8, later, null);
        long newer = TaskMgr.getInstance().createTask(null, "EchoTask", Integer.valueOf(8), 8, later, null);
        TaskMgr.getInstance().stopTask(id);

        waitFor(id + ":STOP");
        // no longer scheduled: it can never run; the device's newer task is still found
        assertNull(TaskMgr.getInstance().getTaskState(id));
        assertEquals(newer, TaskMgr.getInstance().getTaskByAssociatedID(8));
        TaskMgr.getInstance().stopTask(newer);
        // Neither device-8 task ever ran, so RAN holds no 8.
        assertFalse(EchoTask.RAN.contains(8));
        // An unknown task name gives -1 instead of a task id.
        assertEquals(-1, TaskMgr.getInstance().createTask("NoSuchTask", null, 0, null));
    }

    @Test
    public void runningTaskEndsAfterItsStopOrPauseAndAnswersOperations() throws Exception {
        TaskMgr taskMgr = TaskMgr.getInstance();
        // Devices 100 and 101 are at or above EchoTask.WAITING, so both tasks stay in NOW until
        // they are stopped or paused.
        long stopped = taskMgr.createTask("EchoTask", Integer.valueOf(EchoTask.WAITING), EchoTask.WAITING, null);
        long paused = taskMgr.createTask("EchoTask", Integer.valueOf(EchoTask.WAITING + 1), EchoTask.WAITING + 1, null);
        waitFor(stopped + ":NOW");
        waitFor(paused + ":NOW");
        // operateTask reaches the running task's operate, which echoes its argument.
        assertEquals("echo ping", taskMgr.operateTask(stopped, "ping"));

        taskMgr.stopTask(stopped);
        taskMgr.pauseTask(paused);
        waitFor(stopped + ":STOP");
        waitFor(paused + ":PAUSE");
        // Although running returns normally after writing its lines, a stopped or paused task must
        // end in that state and never in SUCCESS.
        assertFalse(EchoTask.STATES.contains(stopped + ":SUCCESS") || EchoTask.STATES.contains(paused + ":SUCCESS"));

        // a task that has ended and released its references ignores a late stop or pause
        EchoTask ended = new EchoTask();
        ended.releaseReference();
        // These calls must return without throwing.
        ended.stop();
        ended.pause();
    }

    @Test
    public void concurrencyCanGrowAndShrink() {
        // The limit is raised by one and then set back, so later tests see it unchanged; the test
        // passes if neither call throws.
        int num = TCBManager.getCurrentTaskNum();
        TaskRunnerMgr.getInstance().setAliveTaskNum(num + 1);
        TaskRunnerMgr.getInstance().setAliveTaskNum(num);
    }

    @Test
    public void stateDescriptionsComeFromTheMessagesFile() {
        // A qualified key such as "EchoTask.NOW" and a plain one such as "SUCCESS" both resolve
        // from the messages file.
        assertEquals("Running", TaskMgr.getInstance().getTaskStateDescription("EchoTask.NOW"));
        assertEquals("Succeeded", TaskMgr.getInstance().getTaskStateDescription("SUCCESS"));
    }

    private static void waitFor(String state) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart, so a state has about ten seconds to appear. On
        // failure the assert message lists every recorded state.
        for (int i = 0; i < 100 && !EchoTask.STATES.contains(state); i++) {
            Thread.sleep(100);
        }
        assertTrue(EchoTask.STATES.toString(), EchoTask.STATES.contains(state));
    }
}
