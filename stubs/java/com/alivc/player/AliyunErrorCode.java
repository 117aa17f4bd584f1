// Stand-in for the Aliyun VOD player SDK's error codes (only those used).
package com.alivc.player;

public enum AliyunErrorCode {
    ALIVC_ERROR_LOADING_TIMEOUT(4008),
    ALIVC_ERROR_UNKNOWN(4400);

    private final int code;

    AliyunErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
