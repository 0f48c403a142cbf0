package com.zalbetia.plutus.common;

/**
 * Screen events: the screen went off or the user unlocked it (action), and the screen is in use
 * (interactive).
 */
public interface ScreenCallback {
    void onScreenAction();

    void onScreenInteractive();
}
