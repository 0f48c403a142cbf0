/*
 * Process-wide holder of a concurrent queue of QueueItem objects, reached through
 * SingletonHolder.get(). getQueue creates the queue on its first call, and removeItem does nothing
 * until then.
 */
package com.zalbetia.plutus.business.data.sug.queue;

import com.zalbetia.plutus.util.AppConfig;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Request队列
 */
public final class RequestQueue {
    
    private Queue<QueueItem> queue;
    
    public Queue<QueueItem> getQueue() {
        if (null == queue) {
            queue = new ConcurrentLinkedQueue<>();
            AppConfig.getTag();
        }
        return queue;
    }
    
    public void removeItem(QueueItem item) {
        if (null != queue && queue.contains(item)) {
            queue.remove(item);
            AppConfig.getTag();
        }
    }
    
    private RequestQueue() {
        AppConfig.getTag();
    }
    
    /**
     * 内部类，实现JDK的单例懒加载机制
     */
    public static final class SingletonHolder {
        
        /**
         * Built when SingletonHolder is first used, so the private constructor runs once.
         */
        private static RequestQueue instance = new RequestQueue();
        
        public static RequestQueue get() {
            return instance;
        }
    }
}
