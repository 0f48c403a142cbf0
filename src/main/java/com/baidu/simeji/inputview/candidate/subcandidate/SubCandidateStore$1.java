package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;

/**
 * FAQ tips view for item type 4, the font tip.
 */
final class SubCandidateStore$1 extends FaqTipsView {
    final SubCandidateStore store;
    // getItem() runs inside the super constructor, so the item must be a compile-time constant
    final int item = 4;

    SubCandidateStore$1(SubCandidateStore store, Context context) {
        super(context);
        // Assigned only after super returns, so store is still null while the FaqTipsView
        // constructor runs.
        this.store = store;
    }

    public final int getItem() {
        return item;
    }
}
