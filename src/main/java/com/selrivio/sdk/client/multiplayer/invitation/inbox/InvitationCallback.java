package com.selrivio.sdk.client.multiplayer.invitation.inbox;

import com.selrivio.sdk.entity.PushNotification;

public interface InvitationCallback {
    /**
     * This API gets called when there is an invitation coming
     *
     * @param pushNotification the received invitation
     */
    public void onInvitationReceived(PushNotification pushNotification);
}
