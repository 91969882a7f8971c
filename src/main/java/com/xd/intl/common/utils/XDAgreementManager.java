package com.xd.intl.common.utils;

import android.app.Activity;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.AgreementCallback;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.ui.KRAgreementDialogFragment;

/**
 * The KR agreement: asked once where the region is KR, and asked again after a logout.
 */
public class XDAgreementManager {
    private static final XDAgreementManager INSTANCE = new XDAgreementManager();

    public static XDAgreementManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers true at once outside KR or once agreed; in KR it shows the agreement dialog and
     * answers true on agree, false on disagree.
     */
    public void checkAgreement(Activity activity, final Callback<Boolean> callback) {
        if (!"KR".equalsIgnoreCase(XDConfigManager.getInstance().getCountryOrRegion())
                || LocalCacheManager.isAgreementSigned()) {
            callback.onCallback(true, null);
            return;
        }
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        AgreementConfig agreementConfig = new AgreementConfig(config.userAgreementUrl, config.privacyPolicyUrl);
        KRAgreementDialogFragment.newInstance(agreementConfig, new AgreementCallback() {
            @Override
            public void onAgree(String tagInfo) {
                TDSLogger.i("agreement agreed: " + tagInfo);
                LocalCacheManager.setAgreementSigned(true);
                callback.onCallback(true, null);
            }

            @Override
            public void onDisagree() {
                callback.onCallback(false, null);
            }
        }).show(activity.getFragmentManager(), "KRAgreementDialogFragment");
    }

    public void clearStatusWhenLogout() {
        LocalCacheManager.setAgreementSigned(false);
    }

    /**
     * A user who logs in has passed the agreement check: the agreed state is kept for that user.
     */
    public void agreementConfirmAndSavedSignedStatus(XDGUser user) {
        LocalCacheManager.setAgreementSigned(true);
        TDSLogger.i("agreement signed for user " + user.getId());
    }
}
