package com.baidu.simeji.plutus.business;

/**
 * base mvp contract, view
 */
public interface MvpView<P extends MvpPresenter> {

    /**
     * Receives the presenter that drives this view.
     */
    void attachPresenter(P presenter);
}
