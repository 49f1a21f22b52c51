/*
 * A static logging front for VAST code. Every method forwards to one shared IabLogger named
 * VastLog, so setLogLevel changes the level for all debug, info and error calls made through it.
 */
package app.vast;

import app.iab.IabLogger;

public abstract class VastLog {

    private static final IabLogger logger = new IabLogger("VastLog");

    public static void debug(String tag, String message, Object... args) {
        logger.d(tag, message, args);
    }

    public static void error(String tag, Throwable t) {
        logger.e(tag, t);
    }

    public static void info(String tag, String message, Object... args) {
        logger.i(tag, message, args);
    }

    /**
     * Sets the current logging level
     *
     * @param level - desired level
     */
    public static void setLogLevel(IabLogger.LogLevel level) {
        logger.setLogLevel(level);
    }
}
