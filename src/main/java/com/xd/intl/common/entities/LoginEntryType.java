/*
 * Pairs each numeric login type code with its display name. XDGUser looks a user's code up here,
 * so code 0 reads as "Guest".
 */
package com.xd.intl.common.entities;

public enum LoginEntryType {
    DEFAULT(-1, "Default"),
    GUEST(0, "Guest"),
    TAPTAP(5, "TapTap"),
    PHONE(11, "Phone");

    private final int type;
    private final String name;

    LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
