/*
 * Stacks a conversion on top of any DataFetcher so that the pair acts as one fetcher.
 */
package com.baidu.simeji.common.data.core;

/**
 * Wraps a fetcher and converts what it fetches.
 */
public abstract class AbstractFetcherConverter<I, O> implements DataFetcher<O> {

    protected DataFetcher<I> fetcher;

    public AbstractFetcherConverter(DataFetcher<I> fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public O fetch() {
        // A null fetcher still leads to convert(null), so every convert must accept null.
        I data = fetcher != null ? fetcher.fetch() : null;
        return convert(data);
    }

    public abstract O convert(I data);
}
