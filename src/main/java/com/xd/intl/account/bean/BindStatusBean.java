/*
 * Gson-mapped reply of the bind request, holding the server's boolean "status" field.
 */
package com.xd.intl.account.bean;

import com.google.gson.annotations.SerializedName;

public class BindStatusBean {
    @SerializedName("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
