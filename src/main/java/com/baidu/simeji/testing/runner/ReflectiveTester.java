/*
 * Scans a target object's public instance methods once at construction, collecting those marked
 * @TestArgs and remembering the first @PrimaryMarker and @FallbackMarker methods found.
 * invokeMethod then calls one of them reflectively: methods with no parameters are called
 * directly, and others go through invokeWithArgs. invokeWithArgs fills each parameter either from
 * ValuePool, for @PoolValue parameters, or by parsing one randomly chosen comma-separated value
 * set from @TestArgs. Failures are swallowed and end in logFailure instead of propagating.
 */
package com.baidu.simeji.testing.runner;

import com.zalbetia.plutus.business.BusinessGlobals;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class ReflectiveTester {
    /**
     * 被检测目标实例
     */
    Object target;
    /**
     * 被@TestArgs标注的方法集合
     */
    public List<Method> annotatedMethods = new ArrayList();
    /**
     * 被@PrimaryMarker标注的方法
     */
    public Method primaryMethod;
    /**
     * 被@FallbackMarker标注的方法
     */
    public Method fallbackMethod;
    public int iterations = 1000;
    private final String separator = ",";

    /**
     * @param target 被测试的对象
     */
    public ReflectiveTester(final Object target) {
        // A null target is rejected up front, since every later step reads its class.
        if (target == null) {
            throw new NullPointerException("obj can not be Null.");
        }

        this.target = target;

        final Class<? extends Object> clazz = target.getClass();
        boolean matchModifier;
        // getMethods includes inherited public methods, so annotated methods from superclasses are
        // collected as well.
        final Method[] publicMethods = clazz.getMethods(); // 仅public

        for (final Method method : publicMethods) {
            // 方法必须 public 可见性，非抽象、非static
            matchModifier = Modifier.isPublic(method.getModifiers()) && !Modifier.isAbstract(method.getModifiers()) && !Modifier.isStatic(method.getModifiers());

            if (matchModifier) {
                final Annotation testArgs = method.getAnnotation(TestArgs.class);

                if (testArgs != null) {
                    annotatedMethods.add(method);
                }

                // Only the first marked method is kept; getMethods has no fixed order, so with
                // several marked methods which one wins is not defined.
                if (primaryMethod == null && method.isAnnotationPresent(PrimaryMarker.class)) {
                    primaryMethod = method;
                }

                if (fallbackMethod == null && method.isAnnotationPresent(FallbackMarker.class)) {
                    fallbackMethod = method;
                }
            }
        }
    }

    /**
     * 调用非abstrcat 的 public method
     *
     * @param method 待调用方法
     */
    public final void invokeMethod(final Method method) {
        // Exceptions thrown by the invoked method arrive wrapped and are caught here too; the
        // boolean from invokeWithArgs is dropped.
        try {
            method.setAccessible(true);

            Class<?> params[] = method.getParameterTypes();
            // getParameterTypes returns an empty array for no parameters, which takes this branch.
            if (params == null || params.length <= 0) {
                // 无参数时，直接运行
                method.getName();
                logDebug();
                method.invoke(target);
            } else {
                // 测试带参方法
                invokeWithArgs(method);
            }
        } catch (final Exception e) {
            logFailure();
        }
    }

    /**
     * 通过method的argument annotation，注入数据
     *
     * @param method 待调用的方法
     * @return 是否成功调用
     */
    private boolean invokeWithArgs(final Method method) {
        final Class<?> params[] = method.getParameterTypes();
        final Type[] paramsTypes = method.getGenericParameterTypes();

        final TestArgs targetArg = method.getAnnotation(TestArgs.class);
        // This line is outside the try below, so a method with parameters but no @TestArgs throws
        // here and lands in invokeMethod's catch.
        final String[] values = targetArg.values();

        try {
            String[] valuePair = null;
            if (values != null && values.length > 0) {
                // nextInt(n + 1) % n picks an index in 0..n-1; with values {"abc,123", "x,7"},
                // draws 0, 1, 2 map to 0, 1, 0, and set 0 splits into ["abc", "123"].
                valuePair = values[new Random().nextInt(values.length + 1) % values.length].split(separator);
            }

            // Slots not filled below stay null; a null in a primitive slot makes invoke throw,
            // which the catch turns into false.
            Object[] requiredArgs = new Object[params.length];
            Annotation[][] paramAnnots = method.getParameterAnnotations();
            if (paramAnnots != null && paramAnnots.length > 0 && params.length == paramAnnots.length && paramsTypes.length > 0 && paramsTypes.length == params.length) {
                // index walks the value set only over non-pool parameters: for (String s,
                // @PoolValue Foo f, int n) with "abc,123", s = "abc", f comes from the pool and n
                // = 123.
                int index = 0;
                boolean isInjection;
                for (int i = 0; i < paramAnnots.length; i++) {
                    isInjection = false;
                    Annotation[] annotations = paramAnnots[i]; // 每个参数可能有多个注解集
                    if (annotations != null && annotations.length > 0) {
                        for (Annotation annotation : annotations) {
                            if (annotation.annotationType() == PoolValue.class) {
                                isInjection = true;
                                final ValuePool pool = ValuePool.SingletonHolder.getInstance();
                                // Type.toString gives "class x.y.Z" for plain classes, "interface x.y.Z"
                                // for interfaces and "java.util.List<x.y.Z>" for generic ones. Stripping
                                // the prefix makes the name match the pool keys.
                                final String typeName = paramsTypes[i].toString().replaceFirst("^(class|interface) ", "");
                                // Direct matches use the exact type name; otherwise the pool's
                                // List<T> and then ArrayList<T> entries are tried, and one element
                                // is taken from the chosen list.
                                final List<Object> candidates = pool.valuesByType.get(typeName);
                                Object value;
                                if (candidates != null && !candidates.isEmpty()) {
                                    value = pool.pickValue(typeName);
                                } else {
                                    // 没有直接匹配的实例时，从 List 类型的 pool 中随机取一个元素
                                    Object listValue = pool.pickValue(String.format("java.util.List<%s>", typeName));
                                    if (listValue == null) {
                                        listValue = pool.pickValue(String.format("java.util.ArrayList<%s>", typeName));
                                    }
                                    if (listValue instanceof List) {
                                        final int size = ((List<?>) listValue).size();
                                        // An empty chosen list makes the modulo divide by zero,
                                        // which the catch turns into a false return.
                                        final int rotateIndex = pool.random.nextInt(size + 1) % size;
                                        value = ((List<?>) listValue).get(rotateIndex);
                                    } else {
                                        value = null;
                                    }
                                }

                                // A pool parameter with no value aborts the call: the method is
                                // not invoked.
                                if (value == null) {
                                    return false;
                                }
                                requiredArgs[i] = value;
                                // The first @PoolValue annotation settles the parameter; further
                                // annotations on it are not examined.
                                break;
                            }
                        }
                    }

                    // Parameters past the end of the value set stay null.
                    if (!isInjection && valuePair != null && valuePair.length > 0 && index < valuePair.length) {
                        final Class<?> paramType = params[i];
                        final String value = valuePair[index];
                        if (value == null) {
                            requiredArgs[i] = null;
                        } else if (paramType == Boolean.class || paramType == boolean.class) {
                            // parseBoolean never throws: any text other than a case-insensitive
                            // "true" gives false.
                            requiredArgs[i] = Boolean.parseBoolean(value);
                        } else if (paramType == Short.class || paramType == short.class) {
                            // Number parsing failures throw NumberFormatException, caught below as
                            // a false return.
                            requiredArgs[i] = Short.parseShort(value);
                        } else if (paramType == Integer.class || paramType == int.class) {
                            requiredArgs[i] = Integer.parseInt(value);
                        } else if (paramType == Long.class || paramType == long.class) {
                            requiredArgs[i] = Long.parseLong(value);
                        } else if (paramType == Float.class || paramType == float.class) {
                            requiredArgs[i] = Float.parseFloat(value);
                        } else if (paramType == Double.class || paramType == double.class) {
                            requiredArgs[i] = Double.parseDouble(value);
                        } else if (paramType == String.class) {
                            requiredArgs[i] = value;
                        } else {
                            // Any other parameter type gets null, so a value set entry for it
                            // makes the check below return false.
                            requiredArgs[i] = null;
                        }

                        if (requiredArgs[i] == null) {
                            return false;
                        }
                        // index advances only after a successful conversion.
                        index++;
                    }
                }
            }

            if (requiredArgs.length == params.length) {

                StringBuilder sb = new StringBuilder("(");
                for (int i = 0; i < requiredArgs.length; ++i) {
                    if (i > 0) {
                        sb.append(",");
                    }

                    sb.append(requiredArgs[i]);
                }
                sb.append(")");

                method.getName();
                logDebug();

                method.invoke(target, requiredArgs);
                return true;
            }

            return false;
        } catch (final Exception e) {
            logFailure();
            return false;
        }
    }

    private String targetName() {
        return target.getClass().getSimpleName();
    }

    public final void logDebug() {
        if (BusinessGlobals.enabled) {
            buildTag();
        }
    }

    private void logFailure() {
        if (BusinessGlobals.enabled) {
            buildTag();
        }
    }

    private String buildTag() {
        return "Testing-" + targetName();
    }
}
