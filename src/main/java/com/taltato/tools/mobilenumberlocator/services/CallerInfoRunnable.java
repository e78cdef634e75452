/*
 * Runs on the service's main-thread handler and shows a missed-call notification. It prefers the
 * contact's display name and falls back to the raw number when the name is null or empty.
 */
package com.taltato.tools.mobilenumberlocator.services;

class CallerInfoRunnable implements Runnable {

    final CallDetectorService service;
    final Long callId;
    final String number;
    final String fallbackNumber;

    CallerInfoRunnable(CallDetectorService service, Long callId, String number, String fallbackNumber) {
        this.service = service;
        this.callId = callId;
        this.number = number;
        this.fallbackNumber = fallbackNumber;
    }

    @Override
    public void run() {
        service.showMissedCallNotification(callId, number == null || number.isEmpty() ?
                fallbackNumber : number);
    }
}
