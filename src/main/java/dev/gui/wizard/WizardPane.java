package dev.gui.wizard;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>
 * WizardPane - a pane of a wizard dialog
 * </p>
 * <p>
 * The dialog shows one pane at a time under the pane's name. Its Next button asks the pane
 * whether it can go on (canNext) and for the name of the pane to show next (next); its Finish
 * button asks canFinish, then finish, whose result other than 0 ends the wizard with it.
 * </p>
 */
public abstract class WizardPane extends JPanel {

    /** the dialog that the pane belongs to, set when the dialog adds it */
    protected WizardDialog fWizardDialog;

    public WizardDialog getWizardDialog() {
        return fWizardDialog;
    }

    /**
     * Called when the dialog shows the pane.
     *
     * @param prevPane the name of the pane shown before, or null
     */
    public void activate(String prevPane) {
    }

    /**
     * Tells the dialog that what the pane can do has changed.
     */
    public void update() {
        if (fWizardDialog != null) {
            fWizardDialog.update();
        }
    }

    /**
     * Shows an error message over the pane.
     */
    protected void error(String message) {
        JOptionPane.showMessageDialog(fWizardDialog != null ? fWizardDialog : this, message, null,
                JOptionPane.ERROR_MESSAGE);
    }

    public abstract boolean canNext();

    /**
     * @return the name of the pane to show next; its own name to stay
     */
    public abstract String next();

    public abstract boolean canFinish();

    /**
     * @return the result that ends the wizard, or 0 to stay
     */
    public abstract int finish();
}
