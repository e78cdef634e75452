package com.taltato.tools.mobilenumberlocator.callbacks;

/**
 * Receives a task's untyped result; callers must cast it, and it may be null.
 */
public interface TaskCallback {
    void onResult(Object object);
}
