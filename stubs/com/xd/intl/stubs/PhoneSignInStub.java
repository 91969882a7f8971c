// Stand-in for the phone-number sign-in service (a sign-in service, not rebuilt): the number in
// phoneNumber is taken as verified at once, and its token given.
package com.xd.intl.stubs;

public final class PhoneSignInStub {
    /** The phone number that signs in. */
    public static String phoneNumber = "13800000000";

    public static String signIn() {
        return "phone-token-" + phoneNumber;
    }
}
