package com.xd.intl.account.utils;

import com.xd.intl.common.entities.LoginEntryType;

public class LoginEntriesHelper {
    /**
     * The entry type of that number; DEFAULT where none has it.
     */
    public static LoginEntryType getLoginEntryTypeByType(int type) {
        for (LoginEntryType entryType : LoginEntryType.values()) {
            if (entryType.getType() == type) {
                return entryType;
            }
        }
        return LoginEntryType.DEFAULT;
    }
}
