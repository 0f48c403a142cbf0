package com.baidu.simeji.common.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.baidu.simeji.common.http.AppInterceptor;
import com.baidu.simeji.common.http.BasicInterceptor;
import com.baidu.simeji.common.http.ContextInterceptor;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.integration.okhttp3.b_2;
import com.bumptech.glide.load.b.b.d_2;
import com.bumptech.glide.load.b.b.g;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.v;

public class AlredorGlideModule implements com.bumptech.glide.e.a_2 {

    @Override
    public final void a(Context context, h_2 builder) {
        // Files go under the "gif" external files directory, in a subfolder named "glide".
        String cacheDir = ExternalStrageUtil.getExternalFilesDir(context, "gif").getAbsolutePath();
        builder.h = new d_2(cacheDir, "glide");

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass;
        // The larger limit applies only when the manifest requests largeHeap, because only then is
        // it the heap actually granted.
        boolean hasLargeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        if (hasLargeHeap) {
            memoryClass = am.getLargeMemoryClass();
        } else {
            memoryClass = am.getMemoryClass();
        }
        // The long literals keep the product out of int range, e.g. 512 gives 536870912 bytes; a
        // quarter, 134217728, still fits the int cast.
        long memorySize = memoryClass * 1024L * 1024L;
        builder.d = new g((int) (memorySize / 4));
    }

    @Override
    public final void a(Context context, g_2 registry) {
        v.a_2 builder = new v.a_2();
        // No Cache is set; the interceptors run in the order added, and all three time limits are
        // 15 seconds.
        builder.a((Cache) null)
                .a(new ContextInterceptor(context))
                .a(new AppInterceptor(context))
                .a(new BasicInterceptor())
                .a(15L, TimeUnit.SECONDS)
                .b(15L, TimeUnit.SECONDS)
                .c(15L, TimeUnit.SECONDS)
                ;

        registry.a(com.bumptech.glide.load.c.d_2.class, InputStream.class,
                new b_2.a_2(builder.a()));
    }
}
