/* Stand-in for the framework's MDialogProgressMonitor: a progress monitor shown as Swing's progress dialog over a parent component. */
package beldetia.marvin.swing;

import beldetia.common.util.MProgressMonitor;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * The dialog comes up (after the set delays) once {@link #initProgressMonitor(String, int, int)}
 * was called and the work goes on; it closes at the maximum. Cancelling it cancels the work.
 */
public class MDialogProgressMonitor implements MProgressMonitor {

    private final Component parent;
    private final String title;
    private int millisToDecideToPopup = 500;
    private int millisToPopup = 2000;
    private ProgressMonitor monitor;

    public MDialogProgressMonitor(Component parent, String title) {
        this.parent = parent;
        this.title = title;
    }

    public void setMillisToDecideToPopup(int millis) {
        millisToDecideToPopup = millis;
    }

    public void setMillisToPopup(int millis) {
        millisToPopup = millis;
    }

    @Override
    public void initProgressMonitor(String note, int min, int max) {
        if (monitor != null) {
            monitor.close();
        }
        monitor = new ProgressMonitor(parent, title, note, min, max);
        monitor.setMillisToDecideToPopup(millisToDecideToPopup);
        monitor.setMillisToPopup(millisToPopup);
    }

    @Override
    public boolean setProgressValue(int value) {
        if (monitor == null) {
            return true;
        }
        monitor.setProgress(value);
        return !monitor.isCanceled();
    }

    @Override
    public boolean isCanceled() {
        return monitor != null && monitor.isCanceled();
    }
}
