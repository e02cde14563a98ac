/*
 * Receives a task's result from onPostExecute, on the main thread.
 */
package org.lanvavik.android.services.tasks;

public interface Callback<T> {
    void onPostExecute(T result);
}
