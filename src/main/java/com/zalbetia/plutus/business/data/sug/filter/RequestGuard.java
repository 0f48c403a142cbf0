/*
 * Contract for deciding whether a request with arbitrary arguments may proceed.
 */
package com.zalbetia.plutus.business.data.sug.filter;

public interface RequestGuard {
    
    /**
     * 某请求是否可以接受
     *
     * @return true:请求合格，进入下一流程;
     * false:请求不合格，拒绝请求
     */
    boolean accept(Object... args);
}
