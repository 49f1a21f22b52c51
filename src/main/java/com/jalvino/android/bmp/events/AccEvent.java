/*
 * Immutable event naming which account action happened: log in, sign up, log out or reset.
 */
package com.jalvino.android.bmp.events;

public class AccEvent
{
    public final Status status;

    public AccEvent(Status status)
    {
        this.status = status;
    }

    public enum Status
    {
        LOG_IN,
        SIGN_UP,
        LOG_OUT,
        RESET,
    }
}
