/*
 * Message channel to a host: sendMessage takes an order key, an optional feedback callback and
 * positional arguments, and returns an Object reply.
 */
package com.baidu.alredor.adapter.plutus;

public interface IPlutusMessage {
    public interface IMsgFeedback {
        public void onCallback(Object arg);
    }
    public Object sendMessage(String key, IMsgFeedback feedbackCallback, Object... params);
}
