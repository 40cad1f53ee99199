package com.huawei.anykit.authorization;

import com.huawei.anykit.licensemgr.authorization.file.FileAuthorization;
import com.huawei.anykit.licensemgr.authorization.net.NetAuthorization;

/**
 * Creates the authorization of the authentication dialog's tab.
 */
public class AuthorizationFactory {

    /** The online tab, created first */
    private static final int NET_TAB = 0;

    private String user;

    private String password;

    private String licenseFile;

    public AuthorizationFactory(String user, String password, String licenseFile) {
        this.user = user;
        this.password = password;
        this.licenseFile = licenseFile;
    }

    /**
     * @param tabIndex 0: online authorization, 1: licence file
     */
    public AbstractAuthorization creatAuthorization(int tabIndex) {
        if (tabIndex == NET_TAB) {
            return new NetAuthorization(user, password);
        }
        return new FileAuthorization(licenseFile);
    }
}
