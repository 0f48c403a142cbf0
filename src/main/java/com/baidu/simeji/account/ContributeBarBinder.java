package com.baidu.simeji.account;

import com.baidu.simeji.skins.widget.CustomContributeBar;

/**
 * The contribute bar of a custom skin row. It is marked activated while an account is stored,
 * because only then does a tap contribute the skin instead of offering login. The upload state
 * (setState) and the click listener stay with the row's binder.
 */
public class ContributeBarBinder {
    final CustomContributeBar bar;

    public ContributeBarBinder(CustomContributeBar bar) {
        this.bar = bar;
    }

    /**
     * @param info the stored account, null when signed out
     */
    final void show(AccountInfo info) {
        bar.setActivated(info != null);
    }
}
