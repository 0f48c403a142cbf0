package com.baidu.simeji.plutus.business;

import com.google.android.gms.common.api.Releasable;

/**
 * base mvp contract, presenter
 */
public interface MvpPresenter extends Releasable {

    /**
     * clear the current input
     */
    void clearInput();
}
