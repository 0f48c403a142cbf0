/*
 * Implements ISessionRouter by passing each key request to the static
 * AlredorDictionary.getSessionKey. The class keeps no state, and create builds a new instance on
 * every call instead of sharing one.
 */
package com.baidu.alredor.dictionary.voicelog;

import com.baidu.simeji.dictionary.AlredorDictionary;
import com.facemoji.router.keyboard.ISessionRouter;

public final class SessionKeyRouter implements ISessionRouter {
    public static SessionKeyRouter create() {
        return new SessionKeyRouter();
    }

    @Override
    public final String getSessionKey() {
        return AlredorDictionary.getSessionKey();
    }

    @Override
    public final String getGaidSessionKey() {
        // Returns the same key as getSessionKey; both methods read AlredorDictionary.getSessionKey.
        return AlredorDictionary.getSessionKey();
    }
}
