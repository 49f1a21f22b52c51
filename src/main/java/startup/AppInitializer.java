package startup;

import android.app.Application;

import com.jalvino.android.bmp.utils.CrashFisher;

/**
 * Start-up of the process, run by App before anything else of the app: crashes are caught from
 * here on.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    /**
     * CrashFisher records the day of a crash, which the rate-us prompt waits on, and hands the crash
     * on to the handler that was there before.
     */
    public static void init(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashFisher());
    }
}
