/* Stand-in for the AppMetrica SDK (com.yandex.metrica), which no registry serves. Its reporters
 * accept every call and send nothing. */
package com.yandex.metrica;

import android.content.Context;

public final class YandexMetrica {

    private static final IReporter REPORTER = new IReporter() {
        @Override
        public void pauseSession() {
        }

        @Override
        public void resumeSession() {
        }
    };

    private YandexMetrica() {
    }

    /**
     * The reporter that sends events to the AppMetrica account with this API key.
     */
    public static IReporter getReporter(Context context, String apiKey) {
        return REPORTER;
    }
}
