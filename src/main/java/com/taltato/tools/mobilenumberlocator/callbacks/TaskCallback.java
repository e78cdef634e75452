package com.taltato.tools.mobilenumberlocator.callbacks;

/**
 * Receives a task's result, typed by T (raw users get Object and must cast it); it may be null.
 */
public interface TaskCallback<T> {
    void onResult(T object);
}
