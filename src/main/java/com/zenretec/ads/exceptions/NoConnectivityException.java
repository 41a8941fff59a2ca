/*
 * Checked exception carrying a message for when no network connection is available.
 */
package com.zenretec.ads.exceptions;

public class NoConnectivityException extends Exception {

    private static final long serialVersionUID = -2935400509503111397L;

    public NoConnectivityException(String errorMessage) {
        super(errorMessage);
    }
}
