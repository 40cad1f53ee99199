/*
 * Checks that ExitChecker refuses to exit, with the localised reason, while a threaded message is
 * being handled, and allows it with an empty reason once handling ends. The handler LongOperation
 * blocks on the RELEASE latch, which keeps MessageCenter's thread counter above zero until the
 * test counts the latch down.
 */
package com.huawei.anykit.core.exitaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.anykit.core.language.Language;
import com.huawei.anykit.core.message.IMessageHandler;
import com.huawei.anykit.core.message.Message;
import com.huawei.anykit.core.message.MessageCenter;
import com.huawei.anykit.test.TestPlatform;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ExitCheckerTest {

    /**
     * Static so that the LongOperation instances MessageCenter creates for itself can reach it. A
     * count of one releases every waiting handler at once.
     */
    private static final CountDownLatch RELEASE = new CountDownLatch(1);

    @Test
    public void noExitWhileAThreadedOperationRuns() throws Exception {
        TestPlatform.install("com.huawei.anykit.log", "com.huawei.anykit.core", "com.huawei.anykit.core/src/test/resources/contribution");
        Message open = new Message(Message.Source_Type.PROJECT, Message.Op_Type.OPEN);
        open.setThreadProcessed(true);
        MessageCenter.getInstance().sendMessage(open);

        ExitChecker checker = new ExitChecker();
        assertFalse(checker.canExit());
        assertEquals(Language.getWords("ExitOperationRunning"), checker.getReason());

        RELEASE.countDown();
        // Polls up to 50 times at 100 ms, giving the handler thread about five seconds to finish
        // before the final assertion.
        for (int i = 0; i < 50 && !checker.canExit(); i++) {
            Thread.sleep(100);
        }
        assertTrue(checker.canExit());
        assertEquals("", checker.getReason());
    }

    public static class LongOperation implements IMessageHandler {
        public void handleMessage(Message message) {
            try {
                RELEASE.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
