package com.baidu.simeji.plutus.business;

import com.google.android.gms.common.api.e;

/**
 * base mvp contract, presenter
 */
public interface MvpPresenter extends e {

    /**
     * clear the current input
     */
    void clearInput();
}
