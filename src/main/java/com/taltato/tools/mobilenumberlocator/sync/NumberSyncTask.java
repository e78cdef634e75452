/*
 * Finds phone rows that changed since the last import by comparing two maps of row id to version.
 * ContactDataLoader fills contactVersions from the contacts provider, and SystemNumberLoader fills
 * systemVersions from LocatorDatabase.getContactVersions. Both run at once on a two-thread pool.
 * After both finish, applyChanges sorts ids into removed, inserted and changed sets for the
 * repository, but only if the contacts query returned a cursor.
 */
package com.taltato.tools.mobilenumberlocator.sync;

import android.content.Context;

import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NumberSyncTask implements Runnable {

    /**
     * Raw maps of Long row id to Integer version; the casts in applyChanges rely on both loaders
     * storing exactly these types.
     */
    final HashMap contactVersions = new HashMap<>();
    private Runnable contactsLoader = new ContactDataLoader(this);
    final HashMap systemVersions = new HashMap<>();
    private Runnable systemLoader = new SystemNumberLoader(this);
    /**
     * Union of ids from both maps. An id found in neither map falls through every branch below and
     * is ignored.
     */
    private final HashSet allNumbers = new HashSet<>();
    // Set by contactsLoader once the contacts provider answered its query.
    boolean contactsRead;

    Context context;
    LocatorDatabase repository;

    public NumberSyncTask(LocatorDatabase repository, Context context) {
        this.repository = repository;
        this.context = context;
    }

    private void applyChanges() {
        allNumbers.addAll(contactVersions.keySet());
        allNumbers.addAll(systemVersions.keySet());
        HashSet changedNumbers = new HashSet();
        HashSet insertedNumbers = new HashSet();
        HashSet removedNumbers = new HashSet();

        // Worked example: contacts {5→3, 6→1} and stored {5→2, 7→4} make 5 changed (3 ≠ 2), 6
        // inserted and 7 removed.
        Iterator iterator = allNumbers.iterator();
        while (iterator.hasNext()) {
            Long number = (Long) iterator.next();
            Integer contactVersion = (Integer) contactVersions.get(number);
            boolean existsInContacts = contactVersion != null;
            Integer systemVersion = (Integer) systemVersions.get(number);
            boolean existsInSystem = systemVersion != null;

            // if number exists in both, then check for update
            if (existsInSystem && existsInContacts) {
                // equals compares the values; != on boxed Integers would compare references and
                // could misreport versions outside the small-integer cache.
                if (!contactVersion.equals(systemVersion)) {
                    changedNumbers.add(number);
                }
            } else {
                // it was deleted from the system phone number list
                if (existsInSystem) {
                    removedNumbers.add(number);
                }
                // it's a new entry to the system phone numbers
                else if (existsInContacts) {
                    insertedNumbers.add(number);
                }
            }
        }
        // Deletes run first, then imports, then refreshes, each with its own set.
        repository.deleteContacts(removedNumbers);
        repository.importContactsByIds(insertedNumbers);
        repository.refreshContacts(changedNumbers);

        // The maps are cleared so a later run of this instance starts without versions from this
        // one.
        contactVersions.clear();
        systemVersions.clear();

        insertedNumbers.clear();
        removedNumbers.clear();
        changedNumbers.clear();
    }

    @Override
    public void run() {
        try {
            // shutdown and then awaitTermination block until both loaders finish or an hour
            // passes. A timeout returns false, which is ignored, and the code goes on with
            // whatever the maps hold.
            ExecutorService executor = Executors.newFixedThreadPool(2);
            executor.execute(contactsLoader);
            executor.execute(systemLoader);
            executor.shutdown();
            executor.awaitTermination(1, TimeUnit.HOURS);

            if (contactsRead) {
                applyChanges();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            AnalyticsHelper.sendEvent(context, "syncNumbers failed, error = " + e.toString(), false);
        }
    }
}
