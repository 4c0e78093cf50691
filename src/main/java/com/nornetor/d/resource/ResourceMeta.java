/*
 * Holder of three objects; only the third has a setter, and only the first two have getters.
 */
package com.nornetor.d.resource;

public class ResourceMeta {
    private Object first, second, extra;

    public final Object getFirst() {
        return first;
    }

    public final Object getSecond() {
        return second;
    }

    public void setExtra(Object value) {
        extra = value;
    }
}
