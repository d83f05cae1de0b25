/*
 * Receives a request's parsed result with its intermediate flag, or its error.
 */
package net.peldanix.net;

public interface WebServiceListener<T> {
    public void onCompleted(T data, boolean intermediate);

    public void onError(Exception e);
}
