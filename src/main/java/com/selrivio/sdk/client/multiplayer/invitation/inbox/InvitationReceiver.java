package com.selrivio.sdk.client.multiplayer.invitation.inbox;

import com.selrivio.sdk.entity.PushNotification;

import java.util.LinkedList;

/**
 * Holds the registered invitation callbacks; the last registered one is used
 */
public class InvitationReceiver {
    private LinkedList<InvitationCallback> invitationCallback = new LinkedList<>();

    public InvitationCallback getInvitationCallback() {
        return invitationCallback.size() > 0 ? invitationCallback.getLast() : null;
    }

    /**
     * Hands an incoming invitation to the callback registered last
     *
     * @return false when no screen takes invitations now
     */
    public boolean dispatch(PushNotification pushNotification) {
        InvitationCallback callback = getInvitationCallback();
        if (callback == null) {
            return false;
        }
        callback.onInvitationReceived(pushNotification);
        return true;
    }

    /**
     * Registers the invitation callback
     */
    public void registerInvitationCallback(InvitationCallback invitationCallback) {
        this.invitationCallback.remove(invitationCallback);
        this.invitationCallback.add(invitationCallback);
    }

    public void resetListener() {
        this.invitationCallback = new LinkedList<>();
    }

    /**
     * Removes the invitation callback
     */
    public void unregisterInvitationCallback(InvitationCallback invitationCallback) {
        this.invitationCallback.remove(invitationCallback);
    }
}
