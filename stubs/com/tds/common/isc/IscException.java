// Stand-in for the maker's inter-module service call (ISC) exception (not part of this library).
package com.tds.common.isc;

public class IscException extends Exception {
    public IscException(String message) {
        super(message);
    }
}
