/*
 * Builds, off the main thread, the plain text that both the copy and the share menu actions
 * deliver, from the rows currently selected in the fragment. The selected ids are looked up in
 * LocatorDatabase and each resulting PhoneInfo becomes one block of labelled lines.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.LoadingTask;
import com.taltato.tools.mobilenumberlocator.colorpicker.PhoneTextUtils;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashMap;
import java.util.HashSet;

class CopyCodesTask extends LoadingTask {
    final IsdCodeListFragment fragment;

    public CopyCodesTask(IsdCodeListFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    /**
     * Returns null when no ids are selected or the lookup yields nothing, which both callbacks
     * treat as nothing to do.
     */
    protected String buildCopyText(Void... list) {
        String textCopied = null;
        HashSet<Long> checkedIds = fragment.selectionManager.getSelectedIds();

        if (checkedIds != null && !checkedIds.isEmpty()) {
            HashMap<Long, PhoneInfo> logMap = LocatorDatabase.getInstance(fragment.getActivity()).getIsdCodeDetails(checkedIds);
            if (logMap != null && !logMap.isEmpty()) {
                String copyText = "";

                // Entries follow HashMap iteration order, not list order. Each adds three "label:
                // value" lines (prefix, region, country) plus a blank line, so two entries end up
                // separated by one empty line.
                for (PhoneInfo info : logMap.values()) {
                    copyText = copyText.concat(fragment.getString(R.string.isd_code) + ": " +
                            info.getPrefix() + "\n" +
                            fragment.getString(R.string.capital) + ": " + info.getRegion() + "\n" +
                            fragment.getString(R.string.country) + ": " + info.getCountry() + "\n\n");
                }

                textCopied = PhoneTextUtils.trimTrailing(copyText, '\n');
            }
        }

        return textCopied;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildCopyText((Void[]) params);
    }
}
