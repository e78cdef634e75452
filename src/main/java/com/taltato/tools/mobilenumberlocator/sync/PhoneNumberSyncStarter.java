package com.taltato.tools.mobilenumberlocator.sync;

import android.content.Context;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Imports all contacts on the first run or when forced, otherwise only syncs the changes.
 */
public class PhoneNumberSyncStarter implements Runnable {

    /**
     * Only forceSync decides whether run does a full import; context and repository are handed on
     * unchanged to NumberSyncTask.
     */
    private Context context;
    private LocatorDatabase repository;
    // if true all contacts are imported again, regardless of an earlier sync
    private boolean forceSync;

    public PhoneNumberSyncStarter(Context context, LocatorDatabase repository, boolean forceSync) {
        this.context = context;
        this.repository = repository;
        this.forceSync = forceSync;
    }

    /**
     * A forced or first run imports on the calling thread; otherwise change detection goes to a
     * new single-thread executor and run returns without waiting for it.
     */
    @Override
    public void run() {
        PreferenceStore store = new PreferenceStore(context);
        boolean synced = store.getBoolean("PREF_SYNCED_SYSTEM_PHONE_NUMBERS", false);

        if (forceSync) {
            repository.importAllContacts();
            // The flag is written only after importAllContacts returns, so an exception there
            // leaves it false and the next run imports everything again.
            store.putBoolean("PREF_SYNCED_SYSTEM_PHONE_NUMBERS", true);
        } else {
            // synced before, so it only checks for changes
            if (synced) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new NumberSyncTask(repository, context));
                executor.shutdown();
            } else {
                // it hasn't been synced until now so a full import is needed
                repository.importAllContacts();
                store.putBoolean("PREF_SYNCED_SYSTEM_PHONE_NUMBERS", true);
            }
        }
    }
}
