package com.huawei.anykit.licensemgr;

/**
 * 
 *         授权插拔点
 */
public interface ILicensePermission {

    /**
     * 是否满足启动条件.
     * 
     * @param license
     * @return true-满足启动条件
     */
    public boolean hasPermissionToStart(License.PRIVILEGE license);

    /**
     * 初始化权限.
     * 
     * @param license
     */
    public void initFunction(License.PRIVILEGE license);
}
