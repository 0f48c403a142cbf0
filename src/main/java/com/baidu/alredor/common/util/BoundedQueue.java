/*
 * Keeps at most the 256 newest elements, dropping the oldest on each add once full; toString
 * drains the queue as it joins elements, each followed by a comma.
 */
package com.baidu.alredor.common.util;

import java.util.LinkedList;

public final class BoundedQueue<E> {

    private LinkedList<E> items = new LinkedList<>();
    private int capacity = 256;

    public final void add(E e){
        if(items.size() >= capacity){
            items.poll();
        }
        items.offer(e);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        E e = items.poll();
        while (e != null){
            buffer.append(e);
            buffer.append(',');
            e = items.poll();
        }
        return buffer.toString();
    }
}
