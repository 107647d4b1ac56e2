package unnamed;

/**
 * Told by the lock screen when the user unlocks; the host app sets it on LockScreenManager.
 */
public interface LockerCallback {
    void onUnlock();
}
