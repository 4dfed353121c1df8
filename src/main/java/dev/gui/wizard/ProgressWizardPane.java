package dev.gui.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * <p>
 * ProgressWizardPane - a wizard pane that shows a task running
 * </p>
 * <p>
 * It starts its task when the dialog shows it, and not before the dialog itself shows, so
 * that the task's answer comes over the dialog however quick it is; the dialog's Cancel asks the pane's cancel
 * prompt, where it has one, and stops the task: the wizard ends only where stop succeeds.
 * </p>
 */
public abstract class ProgressWizardPane extends WizardPane {

    protected WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
    protected JProgressBar fProgressBar = new JProgressBar();

    public ProgressWizardPane() {
        setLayout(new GridBagLayout());
        add(pnlWizardHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(fProgressBar, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 5), 0, 0));
        add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    public void activate(String prevPane) {
        super.activate(prevPane);
        if (fWizardDialog.isShowing()) {
            start();
        } else {
            fWizardDialog.addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    e.getWindow().removeWindowListener(this);
                    start();
                }
            });
        }
    }

    /**
     * Starts the task; a subclass starts its own after this.
     *
     * @return true where it started
     */
    public boolean start() {
        fProgressBar.setIndeterminate(true);
        return true;
    }

    /**
     * Stops the task.
     *
     * @return true where it stopped and the wizard may end
     */
    public abstract boolean stop();

    /**
     * @return the question to ask before the task is cancelled, or null to ask none
     */
    protected abstract String getCancelPrompt();

    public boolean canNext() {
        return false;
    }

    public String next() {
        return null;
    }

    public boolean canFinish() {
        return false;
    }

    public int finish() {
        return 0;
    }
}
