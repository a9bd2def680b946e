package com.mellador.common.utils;

import java.security.GeneralSecurityException;

public class IdentityUtils {

    /**
     * The stored identity is the encrypted birth date, "yyyyMMdd", of the verified ID number.
     */
    public static String getBirthDate(String identified) throws GeneralSecurityException {
        return CryptoUtils.decrypt(identified);
    }
}
