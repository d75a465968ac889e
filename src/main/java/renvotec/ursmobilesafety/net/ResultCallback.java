/*
 * Receives a task's result and tag; the GET and download tasks pass null as tag.
 */
package renvotec.ursmobilesafety.net;

public interface ResultCallback<T> {
    void onResult(T result, String tag);
}
