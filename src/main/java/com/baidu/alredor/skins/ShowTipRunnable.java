package com.baidu.alredor.skins;

/**
 * Wraps a FloatingTipView and a tip type so showInvokeTip can run later, on whichever thread runs
 * it.
 */
public final class ShowTipRunnable implements Runnable {
    final FloatingTipView tip;
    final int type;

    public ShowTipRunnable(FloatingTipView tip, int type) {
        this.tip = tip;
        this.type = type;
    }

    @Override
    public final void run() {
        this.tip.showInvokeTip(this.type);
    }
}
