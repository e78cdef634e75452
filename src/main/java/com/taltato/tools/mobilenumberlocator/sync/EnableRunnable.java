/*
 * Runnable that passes its stored flag to LocatorDatabase.syncCallLog, so the call can run on an
 * executor or another thread.
 */
package com.taltato.tools.mobilenumberlocator.sync;

import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

public class EnableRunnable implements Runnable {
    LocatorDatabase repository;
    boolean enabled;

    public EnableRunnable(LocatorDatabase repository, boolean enabled) {
        this.repository = repository;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        repository.syncCallLog(this.enabled);
    }
}
