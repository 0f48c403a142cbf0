/*
 * A continuation that ignores the previous task, deletes the local record directory through
 * FileUtils, then rebuilds the stored user id in multi-process preferences, returning null.
 */
package com.baidu.alredor.util;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.dictionary.log2.LocalRecordHelper;

public final class ClearShareDataFinisher implements Continuation<Object, Object> {
    @Override
    public Object then(final Task<Object> task) {
        FileUtils.delete(LocalRecordHelper.recordDir);
        AlredorMultiProcessPreference.rebuildUserId(App.getInstance());
        return null;
    }
}
