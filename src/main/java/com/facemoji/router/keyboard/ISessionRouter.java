package com.facemoji.router.keyboard;

/**
 * Gives the keyboard's current session key to modules outside the keyboard.
 */
public interface ISessionRouter {

    String getSessionKey();

    String getGaidSessionKey();
}
