/*
 * Gated service source that can run tasks and be matched against a flag filter.
 */
package com.nornetor.gameservices;

public interface Provider extends Gated {
    void applyTask(ServiceTask task);

    boolean matchesFilter(ServiceFilter filter);
}
