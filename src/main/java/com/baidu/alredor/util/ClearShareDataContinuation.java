/*
 * A task continuation that ignores the previous task's result and calls logout(true) only when an
 * account is logged in.
 */
package com.baidu.alredor.util;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.account.AccountManager2;

public final class ClearShareDataContinuation implements Continuation<Object, Object> {

    @Override
    public Object then(final Task<Object> task) {
        AccountManager2 am = AccountManager2.getInstance();
        if (am.isLoggedIn()) {
            am.logout(true);
        }
        return null;
    }
}
