package com.baidu.alredor.common.util;

public final class ConstantStringProvider {
    public static String buildConstantString() {
    	// patches one character of the prefix and appends the suffix
    	StringBuilder s = new StringBuilder("MK2zVMjvYoJ3ZFazRG");
    	// Index 2 is replaced by one character, so the prefix keeps its length.
    	s.replace(2, 3, "3").append(")2xpCJFiAHC^_^");
        return s.toString();
    }

}
