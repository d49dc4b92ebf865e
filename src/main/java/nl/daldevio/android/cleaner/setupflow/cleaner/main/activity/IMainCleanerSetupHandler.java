/*
 * Declares what the main cleaner setup flow offers to its collaborators. It gives access to the
 * gateway connection and the current step. It lets callers read and set the flow flags (intro
 * seen, name set, end seen, ad hoc tried) and the linked gateway. It can show or hide a loading
 * dialog, launch the ad hoc or ESP setup, and call resumeSetup to recompute the step from those
 * flags.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.main.activity;

import android.support.annotation.StringRes;

import nl.daldevio.android.cleaner.setupflow.base.IScreenFlowHandler;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

public interface IMainCleanerSetupHandler extends IScreenFlowHandler {
    GatewayConnection getConnection();

    MainCleanerSetupStatus getCurrentSetupStatus();

    /**
     * Chooses the next step from the current flags; set the flags before calling it.
     */
    void resumeSetup();

    void setEndSeen(boolean endSeen);

    void startEspSetup();

    void showLoadingDialog(@StringRes int txt);

    void showLoadingDialog(String txt);

    void startAdHocSetup();

    void hideLoadingDialog();

    void setNameSet(boolean nameSet);

    void setLinkedGateway(AuthGatewayModel linkGateway);

    void setDeviceLinkChallenge(String deviceLinkChallenge);

    boolean triedAdHoc();

    void setAdHocTried(boolean triedAdHoc);

    boolean isEndSeen();

    void setIntroSeen(boolean introSeen);

    boolean isIntroSeen();

    String getDeviceLinkChallenge();

    /**
     * The implementation shown returns its argument unchanged.
     */
    boolean isNameSet(boolean nameSet);

    void setCurrentSetupStatus(MainCleanerSetupStatus newStatus);
}
