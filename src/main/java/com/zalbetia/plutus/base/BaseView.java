package com.zalbetia.plutus.base;

/**
 * The parts of a panel's contract, its view and its presenter.
 */
public interface BaseView {
}
