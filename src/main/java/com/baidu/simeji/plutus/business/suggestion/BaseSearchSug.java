/*
 * Base type for suggestion objects, holding only a string id.
 */
package com.baidu.simeji.plutus.business.suggestion;

public abstract class BaseSearchSug {

    public String id;
}
