/*
 * Shared control labels, looked up once through Language when the class loads.
 */
package com.huawei.anykit.ui.common;

import com.huawei.anykit.core.language.Language;

/**
 * Shared texts of UI controls.
 */
public final class UIProperty {

    public static final String RES_BTN_DETAIL = Language.getWords("RES_BTN_DETAIL");

    private UIProperty() {
    }
}
