/*
 * Set operations on String arrays whose results hold each value once.
 */
package com.baidu.alredor.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class StringArrayUtils {
    /**
     * Returns null if either array is null. Each distinct value of the first array is marked
     * false, then marked true when the second array contains it; the marked keys form the result,
     * in HashMap order. Example: {a,b,a,c} and {c,a,d} give a and c once each.
     */
    public static String[] intersection(final String[] arraySt1, final String[] arraySt2) {
        if (arraySt1 != null && arraySt2 != null) {
            final Map<String, Boolean> markMap = new HashMap<String, Boolean>();
            List<String> intersectList = new LinkedList<>();
            for(String s : arraySt1) {
                if(!markMap.containsKey(s)) {
                    markMap.put(s, false);
                }
            }
            for(String s : arraySt2) {
                if(markMap.containsKey(s)) {
                    markMap.put(s, true);
                }
            }
            Iterator<Map.Entry<String, Boolean>> it = markMap.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, Boolean> entry = it.next();
                if(entry.getValue().equals(true)){
                    intersectList.add(entry.getKey());
                }
            }
            return intersectList.toArray(new String[0]);
        } else {
            return null;
        }
    }

    /**
     * A null first array gives an empty array, and a null second array returns the first array
     * itself, duplicates kept. Otherwise {a,b,a,c} minus {a} gives {b,c}, in first-seen order.
     */
    public static String[] difference(final String[] arraySt1, final String[] arraySt2) {
        if(arraySt1 == null) {
            return new String[0];
        }
        if(arraySt2 == null) {
            return arraySt1;
        }
        List<String> differenceList = new LinkedList<>();
        for(String s : arraySt1) {
            if(!differenceList.contains(s)) {
                differenceList.add(s);
            }
        }
        for(String s : arraySt2) {
            if(differenceList.contains(s)) {
                differenceList.remove(s);
            }
        }
        return differenceList.toArray(new String[0]);
    }
}
