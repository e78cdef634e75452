/*
 * Receives the number of each outgoing call, which may be null.
 */
package com.taltato.tools.mobilenumberlocator.receivers;

public interface OutgoingNumberListener {
    public void onOutgoingNumber(String number);
}
