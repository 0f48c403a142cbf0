package com.baidu.simeji.base;

/**
 * loadData runs from q() when V is set, and from d(true) when n() holds.
 */
public abstract class LazyLoadFragment extends BaseFragment {
    public LazyLoadFragment() {
        super();
    }

    public void q() {
        super.q();
        if(this.V) {
            this.loadData();
        }

    }

    public final void d(boolean value) {
        super.d(value);
        if(value && this.n()) {
            this.loadData();
        }

    }

    protected abstract void loadData();
}
