/*
 * Runs the delayed missed-call query on the scheduler's worker thread.
 */
package com.taltato.tools.mobilenumberlocator.services;

class QueryCallLogTask implements Runnable {

    final CallDetectorService service;

    QueryCallLogTask(final CallDetectorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.queryRecentCalls();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so a failed query still lets the next call schedule another one.
            synchronized (service.callNotificationScheduled) {
                service.callNotificationScheduled = false;
            }
        }
    }
}
