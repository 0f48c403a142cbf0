package com.baidu.simeji.base;

/**
 * loadData runs from onResume() when getUserVisibleHint() is set, and from setUserVisibleHint(true)
 * when isResumed() holds.
 */
public abstract class LazyLoadFragment extends BaseFragment {
    public LazyLoadFragment() {
        super();
    }

    public void onResume() {
        super.onResume();
        if(this.getUserVisibleHint()) {
            this.loadData();
        }

    }

    public final void setUserVisibleHint(boolean value) {
        super.setUserVisibleHint(value);
        if(value && this.isResumed()) {
            this.loadData();
        }

    }

    protected abstract void loadData();
}
