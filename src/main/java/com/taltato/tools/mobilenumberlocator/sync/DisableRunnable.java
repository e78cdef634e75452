/*
 * Runnable that passes its stored flag to LocatorDatabase.syncSmsLog, so the call can run on an
 * executor or another thread.
 */
package com.taltato.tools.mobilenumberlocator.sync;

import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

public class DisableRunnable implements Runnable {
    LocatorDatabase repository;
    boolean enabled;

    public DisableRunnable(LocatorDatabase repository, boolean enabled) {
        this.repository = repository;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        repository.syncSmsLog(this.enabled);
    }
}
