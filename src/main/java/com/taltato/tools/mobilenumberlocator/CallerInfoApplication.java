/*
 * Application class that supplies the tracking id TrackedApplication asks for through
 * getTrackingId.
 */
package com.taltato.tools.mobilenumberlocator;

public class CallerInfoApplication extends TrackedApplication {

    @Override
    protected String getTrackingId() {
        return "UA-00000000-0";
    }

}
