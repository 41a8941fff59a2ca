/*
 * Checked exception carrying a message for when a game id cannot be found.
 */
package com.zenretec.ads.exceptions;

public class GameIdNotFoundException extends Exception {

    private static final long serialVersionUID = 2554883798537712450L;

    public GameIdNotFoundException(String errorMessage) {
        super(errorMessage);
    }
}
