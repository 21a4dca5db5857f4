/*
 * Reports a T result through onSuccess or an Error through onFailure.
 */
package com.evraren.player.client;

/**
 * Callback.java
 *
 * @Class: com.evraren.player.client.Callback
 */
public interface Callback<T> {

    public void onSuccess(T rst);

    public void onFailure(Error error);
}
