/*
 * Defines the hooks that crash-reporting code fires for an uncaught exception, a swallowed
 * main-loop exception, a possible blank-frame crash and entry into safe mode. Each package-private
 * dispatch method wraps one hook in a catch-all, so a throwing callback only prints its stack
 * trace and never escapes back into the crash path.
 */
package com.baidu.alredor.crash;

public abstract class CrashCallback {


    // 捕获一个未捕获的异常 提供同步操作的时机
    protected abstract void onUncaughtException(Thread t, Throwable e);

    // 异常绕过发生 告诉外界异常绕过的异常是什么
    protected abstract void onBandageException(Throwable e);

    /**
     * This hook is optional and has an empty default; subclasses must implement the other three.
     */
    protected void onMayBeBlackScreen(Throwable e) {
    }

    // 进入安全模式 告诉外界 主线程抛出了匪夷所思的异常，正常人应该在这里处理UI状态恢复操作
    protected abstract void onEnterSafeMode();

    final void dispatchUncaught(Thread t, Throwable e) {
        try {
            onUncaughtException(t, e);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    final void dispatchBandage(Throwable e) {
        try {
            onBandageException(e);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    final void dispatchEnterSafeMode() {
        try {
            onEnterSafeMode();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    final void dispatchBlackScreen(Throwable e) {
        try {
            onMayBeBlackScreen(e);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
