/*
 * Checked exception carrying a message for when a requested banner size is not supported.
 */
package com.zenretec.ads.exceptions;

public class UnsupportedBannerSizeRequestException extends Exception {

    private static final long serialVersionUID = -8762062755339292345L;

    public UnsupportedBannerSizeRequestException(String errorMessage) {
        super(errorMessage);
    }
}
