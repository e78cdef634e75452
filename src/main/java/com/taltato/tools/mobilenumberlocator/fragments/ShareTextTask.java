/*
 * Builds shareable text for the selected contacts in the background. It reads the ids from the
 * owner's selection, fetches their details and writes each contact as a name line and a label
 * line, separated by a blank line. It returns null when nothing is selected or no details are
 * found.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.callbacks.LoadingTask;
import com.taltato.tools.mobilenumberlocator.colorpicker.PhoneTextUtils;
import com.taltato.tools.mobilenumberlocator.contacts.ContactDetails;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashMap;
import java.util.HashSet;

class ShareTextTask extends LoadingTask<Void, Void, String> {

    final ContactsFragment owner;

    public ShareTextTask(final ContactsFragment owner) {
        super(owner.getActivity());
        this.owner = owner;
    }

    @Override
    protected String doInBackground(final Void... params) {
        return buildShareText(params);
    }

    protected String buildShareText(final Void[] params) {
        StringBuilder result = null;
        final HashSet<Long> selectedItems = owner.selection.getSelectedIds();
        if (null != selectedItems && !selectedItems.isEmpty()) {
            final HashMap<Long, ContactDetails> callerMap = LocatorDatabase
                    .getInstance(owner.getActivity()).getContactsByIds(selectedItems);
            if (null != callerMap && !callerMap.isEmpty()) {
                result = new StringBuilder();
                // Contacts follow the HashMap's iteration order, not the order in which they were
                // selected.
                for (ContactDetails callerInfo : callerMap.values()) {
                    result.append(callerInfo.getDisplayName())
                            .append("\n").append(callerInfo.getLabel())
                            .append("\n\n");
                }
            }
        }
        // A null builder means no text was produced, so null is returned without calling
        // trimTrailing.
        return (null != result) ? PhoneTextUtils.trimTrailing(result.toString(), '\n') : null;
    }
}
