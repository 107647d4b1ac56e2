package unnamed;

import android.view.View;

/**
 * Runs a task once when a view leaves its window.
 */
public final class ViewDetachBinder {
    public static void bind(View view, Runnable onDetach) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onDetach.run();
            }
        });
    }
}
