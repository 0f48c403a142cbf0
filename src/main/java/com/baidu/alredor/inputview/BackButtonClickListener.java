/*
 * Click handler for the scrolling suggestion view's back button: it closes the manager's search
 * popup if one exists and is showing, and otherwise does nothing.
 */
package com.baidu.alredor.inputview;

import android.view.View;

final class BackButtonClickListener implements android.view.View.OnClickListener {
    final CandidateViewManager manager;

    BackButtonClickListener(CandidateViewManager candidateViewmanager) {
        manager = candidateViewmanager;
    }

    @Override
    public final void onClick(View view) {
        if (manager.plutusHelper != null && manager.plutusHelper.isShowing()) {
            manager.plutusHelper.close();
        }
    }
}
