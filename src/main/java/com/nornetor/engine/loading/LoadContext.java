package com.nornetor.engine.loading;

/**
 * Something whose state changes are reported to a LoadListener. Listeners receive it as the
 * source of the change; it declares no members of its own.
 */
public interface LoadContext {
}
