/*
 * Mutable holder of a status code that defaults to 1002, which isDefault checks for.
 */
package com.zalbetia.plutus.business.data.sug.status;

public final class SugStatus {
    
    // 1002 为默认状态码
    public int code;
    
    public SugStatus() {
        code = 1002;
    }
    
    public SugStatus(int code) {
        this.code = code;
    }
    
    public boolean isDefault() {
        return code == 1002;
    }
}
