// Stand-in for the maker's cloud SDK exception (not part of this library): only what the account core catches.
package cn.leancloud;

public class LCException extends Exception {
    public LCException(String message) {
        super(message);
    }
}
