package com.huawei.anykit.core.exitaction;

import com.huawei.anykit.core.language.Language;
import com.huawei.anykit.core.message.MessageCenter;

/**
 * Tells whether the program may exit now.
 */
public class ExitChecker {

    private String reason = "";

    /**
     * @return false while a threaded operation of MessageCenter is still running
     */
    public boolean canExit() {
        if (MessageCenter.getInstance().isThreadRunning()) {
            reason = Language.getWords("ExitOperationRunning");
            return false;
        }
        reason = "";
        return true;
    }

    public String getReason() {
        return reason;
    }
}
