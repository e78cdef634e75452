/*
 * Clears the owning NumberSyncTask's systemVersions, then fills it with the stored
 * row-id-to-version map from LocatorDatabase.getContactVersions.
 */
package com.taltato.tools.mobilenumberlocator.sync;

class SystemNumberLoader implements Runnable {

    final NumberSyncTask owner;

    SystemNumberLoader(NumberSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.systemVersions.clear();
        owner.systemVersions.putAll(owner.repository.getContactVersions());
    }
}
