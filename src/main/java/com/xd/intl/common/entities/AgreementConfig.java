/*
 * Carries the user agreement and privacy policy URLs as an immutable Parcelable, so the pair can
 * go into a Bundle and be rebuilt on the other side.
 */
package com.xd.intl.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The agreement pages' URLs that the agreement dialog links to.
 */
public class AgreementConfig implements Parcelable {
    private final String userAgreement;
    private final String privacyPolicy;

    public AgreementConfig(String userAgreement, String privacyPolicy) {
        this.userAgreement = userAgreement;
        this.privacyPolicy = privacyPolicy;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userAgreement);
        dest.writeString(privacyPolicy);
    }

    public static final Creator<AgreementConfig> CREATOR = new Creator<AgreementConfig>() {
        @Override
        public AgreementConfig createFromParcel(Parcel in) {
            // Reads the strings in the order writeToParcel wrote them, user agreement first.
            // Changing only one of the two orders would swap the URLs.
            return new AgreementConfig(in.readString(), in.readString());
        }

        @Override
        public AgreementConfig[] newArray(int size) {
            return new AgreementConfig[size];
        }
    };
}
