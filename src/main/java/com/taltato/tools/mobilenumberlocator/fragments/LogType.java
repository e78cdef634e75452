/*
 * Eight log kinds: device, call, SMS, and call and SMS subtypes.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

enum LogType {
    DEVICE,
    CALL,
    SMS,
    CALL_MISSED,
    CALL_INCOMING,
    CALL_OUTGOING,
    SMS_INCOMING,
    SMS_OUTGOING
}
