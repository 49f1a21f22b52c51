package ads;

/**
 * Stateless Runnable that shows the Appodeal banner (AppodealBannerProvider.runPinkiePie) each time
 * it runs.
 */
public final class RefreshRunnable implements Runnable {

    @Override
    public final void run() {
        AppodealBannerProvider.runPinkiePie();
    }
    
}
