package com.huawei.anykit.log.logmgr;

/**
 * 写日志过程中输出的内容
 * 
 */
public class LogInfo {

    /**
     * 进入方法的log
     */

    public static final String LOG_METHOD_ENTER = "method enter!";

    /**
     * 离开方法的log
     */

    public static final String LOG_METHOD_LEAVE = "method leave!";

    /**
     * 方法参数的log
     */
    public static final String LOG_PARAM = "parameter is: ";

    /**
     * 方法返回值的log
     */
    public static final String LOG_RETURN = "return: ";

}
