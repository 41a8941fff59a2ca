/*
 * Checked exception carrying a message for when an ad cannot be shown.
 */
package com.zenretec.ads.exceptions;

public class CouldNotDisplayAdException extends Exception {

    private static final long serialVersionUID = -9135985907602806617L;

    public CouldNotDisplayAdException(String errorMessage) {
        super(errorMessage);
    }
}
