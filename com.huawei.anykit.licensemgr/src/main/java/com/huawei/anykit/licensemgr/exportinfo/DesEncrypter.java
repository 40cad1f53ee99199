/*
 * Encrypts and decrypts strings by delegating to an EnCoder instance's encodePWS and decodePWS
 * methods, which it creates when it is constructed.
 */
package com.huawei.anykit.licensemgr.exportinfo;

/**
 * 
 * Encrypt or decrypt the string
 */
public class DesEncrypter {

    private EnCoder encoder;

    public DesEncrypter(String keyString) {
        encoder = new EnCoder();
    }

    public String encrypt(String str) {
        return encoder.encodePWS(str);
    }

    public String decrypt(String str) {
        return encoder.decodePWS(str);
    }

}
