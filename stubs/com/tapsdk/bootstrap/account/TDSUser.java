// Stand-in for the maker's TDS user SDK (not part of this library): the current user, made from a
// session token, and its logout; only the members the account core calls.
package com.tapsdk.bootstrap.account;

import cn.leancloud.LCException;

public class TDSUser {
    private static TDSUser currentUser;

    private String objectId;

    public static TDSUser getCurrentUser() {
        return currentUser;
    }

    public String getObjectId() {
        return objectId;
    }

    public static <T extends TDSUser> T createWithSessionToken(Class<T> clazz, String objectId, String sessionToken)
            throws LCException {
        if (objectId == null || sessionToken == null || sessionToken.isEmpty()) {
            throw new LCException("user id and session token are required");
        }
        try {
            T user = clazz.getDeclaredConstructor().newInstance();
            ((TDSUser) user).objectId = objectId;
            currentUser = user;
            return user;
        } catch (ReflectiveOperationException e) {
            throw new LCException(e.getMessage());
        }
    }

    public static void logOut() {
        currentUser = null;
    }

    @Override
    public String toString() {
        return "TDSUser{" + objectId + "}";
    }
}
