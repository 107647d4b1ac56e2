package unnamed;

/**
 * Ad position ids, as the ad SDK knows them.
 */
public final class AdPosition {
    public static final String SPLASH = "1";
}
