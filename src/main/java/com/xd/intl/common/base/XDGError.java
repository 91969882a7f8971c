package com.xd.intl.common.base;

import java.util.Map;

/**
 * The library's error: a code, a message for the player, a detail message for the log and, for a
 * failed server response, the data map of its error body.
 */
public class XDGError extends Throwable {
    private final int code;
    private final String detailDebugMsg;
    private final Map<String, Object> errorDataMap;

    public XDGError(int code, String message) {
        this(code, message, message);
    }

    public XDGError(int code, String message, String detailDebugMsg) {
        this(code, message, detailDebugMsg, null);
    }

    public XDGError(int code, String message, String detailDebugMsg, Map<String, Object> errorDataMap) {
        super(message);
        this.code = code;
        this.detailDebugMsg = detailDebugMsg;
        this.errorDataMap = errorDataMap;
    }

    public int getCode() {
        return code;
    }

    public String getDetailDebugMsg() {
        return detailDebugMsg;
    }

    public Map<String, Object> getErrorDataMap() {
        return errorDataMap;
    }

    @Override
    public String toString() {
        return "XDGError{code=" + code + ", msg=" + getMessage() + ", detail=" + detailDebugMsg + "}";
    }
}
