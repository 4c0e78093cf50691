/*
 * Flag set built from one int and passed to providers' matchesFilter.
 */
package com.nornetor.gameservices;

import com.nornetor.d.flags.FlagHolder;

public class ServiceFilter extends FlagHolder {
    public ServiceFilter(int flags) {
        addFlags(flags);
    }
}
