/*
 * Links stored SMS entries to contacts. It fetches unlinked addresses from LocatorDatabase, looks
 * each up through ContactDetails, and records any positive contact id. Any exception ends the
 * pass, is printed, and is sent as a non-fatal hit through AnalyticsHelper.sendEvent.
 */
package com.taltato.tools.mobilenumberlocator.sync;

import android.content.Context;

import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;
import com.taltato.tools.mobilenumberlocator.contacts.ContactDetails;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashMap;
import java.util.Map;

public class ContactIdRefresher implements Runnable {

    private final Context context;
    private final LocatorDatabase repository;

    public ContactIdRefresher(LocatorDatabase repository, Context context) {
        this.repository = repository;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Long> smsAddresses = repository.getUnlinkedSmsAddresses();

            // nothing to refresh
            if (smsAddresses == null || smsAddresses.isEmpty()) return;

            ContactDetails details = new ContactDetails();
            for (Map.Entry<String, Long> pair : smsAddresses.entrySet()) {
                String address = pair.getKey();
                details.reset();
                ContactDetails.loadDetails(context, address, details);
                Long id = details.getContactId();
                // A null, zero or negative id leaves the address unlinked.
                if (id != null && id > 0) {
                    // Links by the address string; the map's Long value is not used in this loop.
                    repository.linkSmsToContact(address, id);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.sendEvent(context, "RefreshContactIdsForCallLogs.run failed, error = " + e.toString(), false);
        }
    }
}
