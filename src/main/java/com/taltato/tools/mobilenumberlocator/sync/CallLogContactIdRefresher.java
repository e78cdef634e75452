/*
 * Links stored call entries to contacts. It fetches the numbers of unlinked calls from
 * LocatorDatabase, looks each up through ContactDetails, and records any positive contact id
 * found. Any exception ends the pass, is printed, and is reported as a non-fatal hit through
 * AnalyticsHelper.sendEvent.
 */
package com.taltato.tools.mobilenumberlocator.sync;

import android.content.Context;

import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;
import com.taltato.tools.mobilenumberlocator.contacts.ContactDetails;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashMap;
import java.util.Map;

public class CallLogContactIdRefresher implements Runnable {

    private final Context context;
    private LocatorDatabase repository;

    public CallLogContactIdRefresher(LocatorDatabase repository, Context context) {
        this.repository = repository;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Long> callNumbers = repository.getUnlinkedCallNumbers();

            // nothing to refresh
            if (callNumbers == null || callNumbers.isEmpty()) return;

            // One ContactDetails is reused for every number, with reset called before each lookup.
            ContactDetails details = new ContactDetails();
            for (Map.Entry<String, Long> pair : callNumbers.entrySet()) {
                String number = pair.getKey();
                details.reset();
                ContactDetails.loadDetails(context, number, details);
                Long id = details.getContactId();
                // A null, zero or negative id means no match, so the call stays unlinked.
                // Otherwise the map's Long value is what gets linked.
                if (id != null && id > 0) {
                    repository.linkCallToContact(pair.getValue(), id);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.sendEvent(context, "RefreshContactIdsForCallLogs.run failed, error = " + e.toString(), false);
        }
    }
}
