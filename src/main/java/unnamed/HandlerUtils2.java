package unnamed;

/**
 * Delayed tasks on the main thread, through HandlerUtils.
 */
public final class HandlerUtils2 {
    public static void postDelayed(Runnable task, long delayMillis) {
        HandlerUtils.postDelayed(task, delayMillis);
    }

    public static void cancel(Runnable task) {
        HandlerUtils.removeCallbacks(task);
    }
}
