package com.baidu.simeji.testing.runner;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于非注解类型参数的赋值，如需要实例化的对象，参考注解 {@link PoolValue}
 * 每个String是一组用逗号分割的参数值，调用时随机选取其中一组
 * for example: String abc, int 123-->@TestArgs(values = "abc,123")
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TestArgs {
    /**
     * @return simple types value pair
     */
    String[] values() default {};
}
