/*
 * Reloads the given ContributeFragment's list when clicked; ContributeFragment attaches it to the
 * refresh button of its network-error view.
 */
package com.baidu.simeji.self;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final ContributeFragment fragment;

    RefreshClickListener(ContributeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadData();
    }
}
