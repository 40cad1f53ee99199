package com.huawei.anykit.authorization;

import com.huawei.anykit.licensemgr.License;

import java.util.Observable;

/**
 * @classification The license authorization
 */
public abstract class AbstractAuthorization extends Observable {

    /**
     * License validate
     * @return <0 validate failed   >=0 validate successful
     */
    abstract public int authorization();

    abstract public String getLastError();

    abstract public License getLicense();

    public void notifyObservers() {
        setChanged();
        notifyObservers(this);
    }
}
