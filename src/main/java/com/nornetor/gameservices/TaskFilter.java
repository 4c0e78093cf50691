/*
 * Predicate that decides whether a given service task is accepted.
 */
package com.nornetor.gameservices;

public interface TaskFilter {
    boolean accepts(ServiceTask task);
}
