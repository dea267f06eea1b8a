/*
 * Neither callback carries data; the error callback gets no cause object.
 */
package com.brarilia.oauth2.model.listener;

/**
 * Result of updating this app instance on the backend.
 */
public interface AppInstanceUpdateListener {
    void onUpdateSuccess();

    void onUpdateError();
}
