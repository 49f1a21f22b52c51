package ads;

/**
 * Stateless Runnable that calls StatusView.refresh() each time it runs.
 */
public final class RefreshRunnable implements Runnable {

    @Override
    public final void run() {
        StatusView.refresh();
    }
    
}
