package com.huawei.anykit.rcp;

import java.io.File;

/**
 * Contains all constants which use in whole project. Some of them are read
 * from {@link AnykitProductProperty}
 */
public final class Constants
{
     /**
     * Unique product name of whole project
     */
    public static final String PRODUCTNAME = "anykit"; // Don't localize

    /**
     * Unique product id of whole project
     */
    public static final String PRODUCTID = "product";

    /**
     * Application ID
     */
    public static final String APPID = "com.huawei.anykit.rcp.application";
    
    /**
     * Plugin id of the Eclipse help base
     */
    public static final String HELPBASEID = "org.eclipse.help.base";

    /**
     * Help home key of application's corresponding help file
     */
    public static final String HELPHOMEKEY = "help_home";

    /**
     * For get application's caption
     */
    public static final String APPNAMEKEY = "appName";
    
    /**
     * For get application's English name
     */
    public static final String APPNAMEKEYEN = "appNameEN";
    
    /**
     * For get application's Chinese name
     */
    public static final String APPNAMEKEYCN = "appNameCN";
    
    /**
     * The path of window images
     */
    public static final String IMAGEPATH = System.getProperty("user.dir")
            + File.separator
            + AnykitProductProperty.getInstance().getProperty(
                    "windowImages");

    /**
     * Application's title string
     */
    public static final String TITLE = AnykitProductProperty.getInstance().getProperty(Constants.APPNAMEKEY);

    /**
     * Application's help home file path
     */
    public static final String HELPHOME = AnykitProductProperty.getInstance().getProperty(Constants.HELPHOMEKEY);
}
