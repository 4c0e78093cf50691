/*
 * Base loader that accepts resource types 0 and 1, has no default name and does nothing on flush.
 */
package com.nornetor.d.resource;

public abstract class AbstractResourceLoader implements ResourceLoader {
    @Override
    public boolean supportsType(int resType) {
        return (resType == 0 || resType == 1);
    }

    @Override
    public String getDefaultName(int resType) {
        return null;
    }

    @Override
    public void flush() {
    }

}
