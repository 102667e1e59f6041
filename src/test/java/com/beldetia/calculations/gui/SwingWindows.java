package com.beldetia.calculations.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Window tests' waits on the event thread and component search.
 */
public final class SwingWindows {

    private SwingWindows() {
    }

    /**
     * @return the first visible window passing the test, waited for
     */
    public static Window waitForWindow(Predicate<Window> p) throws Exception {
        // A one-element array, since the lambda cannot assign a local variable.
        Window[] found = new Window[1];
        waitUntil(() -> {
            // getWindows also returns hidden and disposed windows, hence the visibility check.
            for (Window w : Window.getWindows()) {
                if (w.isVisible() && p.test(w)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Checks the condition on the event thread every 100 ms until it holds, for 30 s at most. */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        // 300 tries × 100 ms = 30 s.
        for (int i = 0; i < 300; i++) {
            boolean[] ok = new boolean[1];
            // Evaluated on the event thread so Swing state is read there; invokeAndWait throws if
            // called from the event thread itself, so this method must not be either.
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * @return the component and its descendants of the type, depth first
     */
    public static <T> List<T> descendants(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The component itself counts, before its children.
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                found.addAll(descendants(k, type));
            }
        }
        return found;
    }
}
