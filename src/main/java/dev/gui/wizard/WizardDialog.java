package dev.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * <p>
 * WizardDialog - a modal dialog that shows its wizard panes one at a time
 * </p>
 * <p>
 * Next shows the pane that the current pane names (the current pane where it names itself,
 * else the first pane added of that name); Finish ends the wizard with the current pane's
 * finish result where it is other than 0; Cancel (or closing the window) stops a progress
 * pane first and ends the wizard with result 0. The first pane added is shown first, where no
 * other pane was shown before the dialog.
 * </p>
 */
public class WizardDialog extends JDialog {

    protected List fPanes = new ArrayList();
    protected WizardPane fCurrentPane;
    protected int fResult = 0;
    protected JPanel pnlPane = new JPanel(new BorderLayout());
    protected JButton btnNext = new JButton("Next >");
    protected JButton btnFinish = new JButton("Finish");
    protected JButton btnCancel = new JButton("Cancel");

    public WizardDialog(Frame owner) {
        super(owner, true);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnNext);
        pnlButtons.add(btnFinish);
        pnlButtons.add(btnCancel);
        btnNext.addActionListener(e -> next());
        btnFinish.addActionListener(e -> finish());
        btnCancel.addActionListener(e -> cancel());
        getContentPane().add(pnlPane, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        setMinimumSize(new Dimension(520, 360));
    }

    public void addPane(WizardPane pane) {
        pane.fWizardDialog = this;
        fPanes.add(pane);
    }

    /**
     * Shows the first pane added, where none is shown yet, with the dialog.
     */
    public void setVisible(boolean visible) {
        if (visible && !isShowing()) {
            if (fCurrentPane == null && !fPanes.isEmpty()) {
                showPane((WizardPane) fPanes.get(0));
            }
            pack();
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }

    public WizardPane getPane(int index) {
        return (WizardPane) fPanes.get(index);
    }

    public WizardPane getCurrentPane() {
        return fCurrentPane;
    }

    /**
     * Shows the pane of the name: the current pane where it has the name, else the first one added.
     */
    public void showPane(String name) {
        if (fCurrentPane != null && name.equals(fCurrentPane.getName())) {
            return;
        }
        for (int i = 0; i < fPanes.size(); i++) {
            WizardPane pane = (WizardPane) fPanes.get(i);
            if (name.equals(pane.getName())) {
                showPane(pane);
                return;
            }
        }
        throw new IllegalArgumentException("No wizard pane is named " + name);
    }

    public void showPane(WizardPane pane) {
        String prevPane = fCurrentPane != null ? fCurrentPane.getName() : null;
        pnlPane.removeAll();
        pnlPane.add(pane, BorderLayout.CENTER);
        fCurrentPane = pane;
        pane.activate(prevPane);
        update();
        pnlPane.revalidate();
        pnlPane.repaint();
    }

    /**
     * Enables the buttons as the current pane allows.
     */
    public void update() {
        btnNext.setEnabled(fCurrentPane != null && fCurrentPane.canNext());
        btnFinish.setEnabled(fCurrentPane != null && fCurrentPane.canFinish());
    }

    /**
     * @return the result that the wizard ended with, 0 where it was cancelled
     */
    public int getResult() {
        return fResult;
    }

    protected void next() {
        if (fCurrentPane.canNext()) {
            String name = fCurrentPane.next();
            if (name != null) {
                showPane(name);
            }
        }
    }

    protected void finish() {
        if (fCurrentPane.canFinish()) {
            int result = fCurrentPane.finish();
            if (result != 0) {
                finished(result);
            }
        }
    }

    protected void cancel() {
        if (fCurrentPane instanceof ProgressWizardPane) {
            ProgressWizardPane pane = (ProgressWizardPane) fCurrentPane;
            String prompt = pane.getCancelPrompt();
            if (prompt != null && JOptionPane.showConfirmDialog(this, prompt, getTitle(),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            if (!pane.stop()) {
                return;
            }
        }
        fResult = 0;
        dispose();
    }

    /**
     * Ends the wizard with the result.
     */
    protected void finished(int result) {
        fResult = result;
        dispose();
    }
}
