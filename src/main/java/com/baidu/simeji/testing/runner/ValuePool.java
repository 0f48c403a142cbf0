/*
 * Process-wide registry of sample objects keyed by type name, from which ReflectiveTester draws
 * @PoolValue arguments at random.
 */
package com.baidu.simeji.testing.runner;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个注解为PoolValue类型的method argument，从这里随机取一个实例
 */
public final class ValuePool {
    private ValuePool() {
    }

    /**
     * ConcurrentHashMap<类型名,List<实例>>方式存取
     */
    public ConcurrentHashMap<String, List<Object>> valuesByType = new ConcurrentHashMap();

    /**
     * 随机生成器
     */
    Random random = new Random();

    /**
     * The instance is created when the holder class is first loaded, so getInstance needs no
     * locking.
     */
    public static final class SingletonHolder {
        private static ValuePool instance = new ValuePool();

        public static ValuePool getInstance() {
            return instance;
        }
    }

    /**
     * 根据pool类型，随机取一个contrete实例
     *
     * @param typeName 数据类型
     * @return typeName类型的某个实例
     */
    final Object pickValue(final String typeName) {
        // Only the first "class " substring is removed; names already stripped by ReflectiveTester
        // pass unchanged.
        String key = typeName.replaceFirst("class ", "");
        List<Object> pool = valuesByType.get(key);

        if (pool != null && !pool.isEmpty()) {
            final int poolSize = pool.size();
            // With three entries, draws 0..3 map to indices 0, 1, 2, 0.
            final int rotateIndex = random.nextInt(poolSize + 1) % poolSize;

            return pool.get(rotateIndex);
        }

        return null;
    }
}
