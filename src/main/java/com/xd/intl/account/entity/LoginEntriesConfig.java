package com.xd.intl.account.entity;

import com.xd.intl.common.entities.LoginEntryType;

import java.util.List;

/**
 * The entries that the login dialog lists, in order.
 */
public class LoginEntriesConfig {
    private final List<LoginEntryType> entries;

    public LoginEntriesConfig(List<LoginEntryType> entries) {
        this.entries = entries;
    }

    public List<LoginEntryType> getEntries() {
        return entries;
    }
}
