/*
 * Support-library fragment base that tracks whether its state is saved and which child fragments
 * attached, so a fully-drawn signal from the host activity can travel down the whole fragment
 * tree. stateSaved turns true in onSaveInstanceState and onStop, and false in onViewCreated,
 * onStart and onResume.
 */
package com.baidu.simeji.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.simeji.App;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.HandlerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseFragment extends android.support.v4.app.Fragment {
    private boolean stateSaved;
    /**
     * Every child attached through onAttachFragment, in attach order; created on the first attach
     * and null until then.
     */
    private List<android.support.v4.app.Fragment> childFragments;

    public BaseFragment() {
        super();
    }

    public void onDestroy() {
        super.onDestroy();
        App.doNothing();
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.stateSaved = false;
    }

    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.stateSaved = true;
    }

    public void onStart() {
        super.onStart();
        this.stateSaved = false;
    }

    public void onResume() {
        super.onResume();
        this.stateSaved = false;
    }

    public void onStop() {
        super.onStop();
        this.stateSaved = true;
    }

    public final void onAttachFragment(android.support.v4.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        if(this.childFragments == null) {
            this.childFragments = new ArrayList();
        }

        this.childFragments.add(fragment);
    }

    /**
     * Logs when debug output is on, then on the UI thread calls dispatchFullyDrawn on each
     * attached child that is a BaseFragment, so the call recurses depth-first down the tree. With
     * no children it stops after logging.
     */
    @CallSuper
    public final void dispatchFullyDrawn() {
        if(DebugLog.DEBUG) {
            DebugLog.d("Displayed", this.getClass().getName() + " onFullyDrawn");
        }

        HandlerUtils.runOnUiThread(new Runnable() {
            public final void run() {
                if(BaseFragment.this.childFragments == null) {
                    return;
                }

                Iterator iterator = BaseFragment.this.childFragments.iterator();
                while(true) {
                    if(!iterator.hasNext()) {
                        break;
                    }

                    Object child = iterator.next();
                    if(child != null && (child instanceof BaseFragment)) {
                        ((BaseFragment)child).dispatchFullyDrawn();
                    }
                }
            }
        });
    }

    /**
     * True only if isVisible() holds here and on every BaseFragment reached through getParentFragment().
     * A parent that is not a BaseFragment ends the walk.
     */
    public final boolean isVisibleInHierarchy() {
        boolean ret = true;
        // Example: a visible child whose BaseFragment parent is hidden yields false, because the
        // parent's own isVisible check fails.
        if(this.getParentFragment() != null && (this.getParentFragment() instanceof BaseFragment)) {
            if(!this.isVisible() || !((BaseFragment)this.getParentFragment()).isVisibleInHierarchy()) {
                ret = false;
            }else{
                ret = true;
            }
        }else{
            ret = this.isVisible();
        }

        return ret;
    }
}
