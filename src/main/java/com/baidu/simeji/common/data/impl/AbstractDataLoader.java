package com.baidu.simeji.common.data.impl;

/**
 * A provider that loads again for each new observer, unless useCache keeps the last data.
 */
public abstract class AbstractDataLoader<T> extends AbstractDataProvider<T> {

    protected boolean useCache;

    @Override
    public boolean isDataNeedUpdate() {
        return !useCache || super.isDataNeedUpdate();
    }
}
