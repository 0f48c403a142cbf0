/*
 * Runnable that registers the mediator's broadcast receivers while holding the InputMediator class
 * lock, so runs never overlap; any exception during registration is swallowed.
 */
package com.baidu.simeji.inputmethod;

public final class RegisterReceiversTask implements Runnable {
    final InputMediator mediator;

    public RegisterReceiversTask(InputMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public final void run() {
        synchronized (InputMediator.class) {
            try {
                InputMediator.registerReceivers(mediator);
            } catch (Exception e) {
                // registration failures are ignored
            }
        }
    }
}
