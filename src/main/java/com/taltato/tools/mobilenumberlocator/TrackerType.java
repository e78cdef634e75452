/*
 * Lists three kinds of tracker by name: app, global and e-commerce.
 */
package com.taltato.tools.mobilenumberlocator;

public enum TrackerType {

    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER

}
