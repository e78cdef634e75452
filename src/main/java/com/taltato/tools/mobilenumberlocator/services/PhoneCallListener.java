/*
 * Forwards every call-state change the telephony service reports, with its number, to
 * CallDetectorService.handleCallState.
 */
package com.taltato.tools.mobilenumberlocator.services;

import android.telephony.PhoneStateListener;

class PhoneCallListener extends PhoneStateListener {

    final CallDetectorService service;

    PhoneCallListener(CallDetectorService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        service.handleCallState(state, incomingNumber);
    }
}
