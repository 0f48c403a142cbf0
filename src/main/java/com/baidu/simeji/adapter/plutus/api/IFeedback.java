package com.baidu.simeji.adapter.plutus.api;

import com.baidu.alredor.adapter.plutus.IPlutusMessage;

/**
 * What the plutus module answers the host: input it takes over, and messages.
 */
public interface IFeedback {
    boolean interceptInput(CharSequence input);

    boolean interceptDelete();

    Object sendMessage(String action, IPlutusMessage.IMsgFeedback feedback, Object... params);
}
