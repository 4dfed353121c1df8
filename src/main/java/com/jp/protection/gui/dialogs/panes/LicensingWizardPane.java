/*
 * Presents a wizard page of radio buttons for choosing how a license is obtained: from a file, by
 * evaluation request, by offline request, by serial number, or from a licensing service.
 * updateOptions decides which buttons are visible, using the bits in fOptions and whether facade
 * and licensing-service providers exist. activate re-runs that check and then, later on the event
 * thread, focuses and selects a default. next() and getSelectedOperation() test the same buttons
 * in the same order, so the page name and the operation code always correspond. Labels come from a
 * resource bundle whose keys, like the page names, sit in a static string table built when the
 * class loads.
 */
package com.jp.protection.gui.dialogs.panes;

import com.jp.protection.pub.ProductInfo;

import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LicensingWizardPane extends WizardPane
{

    protected WizardPaneHeader pnlHeader;
    protected javax.swing.JRadioButton rbtnGetLS;
    protected javax.swing.JRadioButton rbtnSpecifyFile;
    protected javax.swing.JRadioButton rbtnRequestOffline;
    protected javax.swing.JRadioButton rbtnRequestEvaluation;
    protected javax.swing.ButtonGroup fButtonGroup;
    protected javax.swing.JPanel pnlFill;
    /**
     * Name given to the pane through setName, filled in by the static initializer.
     */
    public static final String NAME;
    /**
     * Bit set of allowed options, read through BitTools with the values 2, 4, 8, 16 and 32.
     */
    protected int fOptions;
    /**
     * Codes returned by getSelectedOperation; OPERATION_NONE means no button is selected.
     */
    public static final int OPERATION_NONE = 0;
    public static final int OPERATION_CHOOSE_FILE = 1;
    public static final int OPERATION_GET_EVAL = 2;
    public static final int OPERATION_GET_BY_S_N = 3;
    public static final int OPERATION_GET_OFFLINE = 4;
    public static final int OPERATION_GET_FROM_LS = 5;
    GridBagLayout gridBagLayout;
    /**
     * Bundle holding every visible label; its keys come from the string table.
     */
    static java.util.ResourceBundle res;
    javax.swing.JRadioButton rbtnEnterSerialNumber;
    javax.swing.JPanel pnlGap;
    /**
     * When true, updateOptions tests value 4 instead of 2 for the evaluation button.
     */
    protected boolean fRequestExtEvaluation;
    protected ProductInfo fProductInfo;
    /**
     * Fifteen entries built once at class load: 0 and 1 are the client property key and value, 2
     * to 9 are resource keys for labels, and 10 to 14 are the page names returned by next.
     */
    private static final String strings[];
    /**
     * Last button the user clicked, or null until a click happens; no shown code clears it.
     */
    protected javax.swing.JComponent fSelected;

    public LicensingWizardPane()
    {
        pnlHeader = new WizardPaneHeader();
        rbtnGetLS = new JRadioButton();
        rbtnSpecifyFile = new JRadioButton();
        rbtnRequestOffline = new JRadioButton();
        rbtnRequestEvaluation = new JRadioButton();
        fButtonGroup = new ButtonGroup();
        pnlFill = new JPanel();
        // The default 30 equals 2+4+8+16 and leaves out 32, the value updateOptions tests for the
        // licensing-service button.
        fOptions = 30;
        gridBagLayout = new GridBagLayout();
        rbtnEnterSerialNumber = new JRadioButton();
        pnlGap = new JPanel();
        fRequestExtEvaluation = false;
        setName(NAME);
        // jbInit runs inside try, so a failure while building the layout, such as a missing
        // resource key, is printed rather than thrown, and the client property is then not set.
        try
        {
            jbInit();
            putClientProperty(strings[0], strings[1]);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * This page only routes to another page, so it never finishes, and finish returns 0 without
     * doing anything.
     */
    public boolean canFinish()
    {
        return false;
    }

    public int finish()
    {
        return 0;
    }

    public boolean canNext()
    {
        return true;
    }

    /**
     * Returns the code of the first selected button in a fixed order, or OPERATION_NONE when none
     * is selected; all five share fButtonGroup, so at most one is selected.
     */
    public int getSelectedOperation()
    {
        int operation = OPERATION_NONE;
        if(rbtnSpecifyFile.isSelected())
            operation = OPERATION_CHOOSE_FILE;
        else
        if(rbtnRequestEvaluation.isSelected())
            operation = OPERATION_GET_EVAL;
        else
        if(rbtnRequestOffline.isSelected())
            operation = OPERATION_GET_OFFLINE;
        else
        if(rbtnEnterSerialNumber.isSelected())
            operation = OPERATION_GET_BY_S_N;
        else
        if(rbtnGetLS.isSelected())
            operation = OPERATION_GET_FROM_LS;
        return operation;
    }

    /**
     * Maps the selected button to the name of the next wizard page from entries 10 to 14 of the
     * string table, returning null when nothing is selected.
     */
    public String next()
    {
        String s = null;
        if(rbtnSpecifyFile.isSelected())
            s = strings[10];
        else
        if(rbtnRequestEvaluation.isSelected())
            s = strings[14];
        else
        if(rbtnRequestOffline.isSelected())
            s = strings[13];
        else
        if(rbtnEnterSerialNumber.isSelected())
            s = strings[12];
        else
        if(rbtnGetLS.isSelected())
            s = strings[11];
        return s;
    }

    public String getIssueDescription()
    {
        return pnlHeader.getDescriptionText();
    }

    public void setIssueDescription(String s)
    {
        pnlHeader.setDescriptionText(s);
    }

    public String getIssueName()
    {
        return pnlHeader.getNameText();
    }

    public void setIssueName(String s)
    {
        pnlHeader.setNameText(s);
    }

    /**
     * Plain evaluation is gated by value 2; updateOptions tests 4 instead when extended evaluation
     * is requested, which these accessors do not touch.
     */
    public boolean isRequestEvalEnabled()
    {
        return dev.lang.BitTools.checkBit(fOptions, 2);
    }

    /**
     * Goes through setOptions, so visibility is recomputed only when the value really changes.
     */
    public void setRequestEvalEnabled(boolean flag)
    {
        setOptions(dev.lang.BitTools.toggleBit(fOptions, 2, flag));
    }

    public boolean isEnterSerialNumberEnabled()
    {
        return dev.lang.BitTools.checkBit(fOptions, 8);
    }

    public void setEnterSerialNumberEnabled(boolean flag)
    {
        setOptions(dev.lang.BitTools.toggleBit(fOptions, 8, flag));
    }

    /**
     * Builds the layout. Only the file and offline buttons start visible; the others are hidden
     * here until updateOptions shows them.
     */
    private void jbInit() throws Exception
    {
        setLayout(gridBagLayout);
        pnlHeader.setDescriptionText(res.getString(strings[5]));
        pnlHeader.setNameText(res.getString(strings[6]));
        rbtnGetLS.setText(res.getString(strings[4]));
        rbtnGetLS.setVisible(false);
        rbtnGetLS.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                rbtnGetLS_actionPerformed(actionevent);
            }
        });
        rbtnRequestOffline.setText(res.getString(strings[8]));
        rbtnRequestOffline.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                rbtnRequestOffline_actionPerformed(actionevent);
            }
        });
        // The file option is the initial selection, so next() has a result even before activate
        // picks a default.
        rbtnSpecifyFile.setSelected(true);
        rbtnSpecifyFile.setText(res.getString(strings[9]));
        rbtnSpecifyFile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                rbtnSpecifyFile_actionPerformed(actionevent);
            }
        });
        rbtnRequestEvaluation.setVisible(false);
        rbtnRequestEvaluation.setText(res.getString(strings[3]));
        rbtnRequestEvaluation.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                rbtnRequestEvaluation_actionPerformed(actionevent);
            }
        });
        pnlFill.setMinimumSize(new Dimension(0, 0));
        rbtnEnterSerialNumber.setVisible(false);
        rbtnEnterSerialNumber.setText(res.getString(strings[7]));
        rbtnEnterSerialNumber.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                rbtnEnterSerialNumber_actionPerformed(actionevent);
            }
        });
        pnlGap.setMinimumSize(new Dimension(0, 0));
        pnlGap.setPreferredSize(new Dimension(1, 15));
        // Constants follow GridBagConstraints: anchor 10 is CENTER and 21 is WEST; fill 2 is
        // HORIZONTAL, 3 is BOTH and 0 is NONE. The header spans three columns in row 0 and
        // stretches across the width.
        add(pnlHeader, new GridBagConstraints(0, 0, 3, 1, 1.0D, 0.0D, 10, 2, new Insets(0, 0, 0, 0), 0, 0));
        add(rbtnGetLS, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 21, 0, new Insets(0, 5, 0, 0), 0, 0));
        add(rbtnEnterSerialNumber, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, 21, 0, new Insets(0, 5, 0, 0), 0, 0));
        add(rbtnSpecifyFile, new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, 21, 0, new Insets(0, 5, 0, 0), 0, 0));
        // The row numbers leave gaps, and GridBagLayout gives empty rows no height, so the gaps
        // only fix the vertical order.
        add(rbtnRequestEvaluation, new GridBagConstraints(0, 11, 1, 1, 0.0D, 0.0D, 21, 0, new Insets(0, 5, 0, 0), 0, 0));
        add(rbtnRequestOffline, new GridBagConstraints(0, 12, 1, 1, 0.0D, 0.0D, 21, 0, new Insets(0, 5, 0, 0), 0, 0));
        // All five buttons join one group, so selecting one deselects the rest.
        fButtonGroup.add(rbtnRequestOffline);
        fButtonGroup.add(rbtnSpecifyFile);
        fButtonGroup.add(rbtnRequestEvaluation);
        fButtonGroup.add(rbtnGetLS);
        // The fill panel takes all extra vertical space (weighty 1.0), pushing the header and
        // buttons to the top.
        add(pnlFill, new GridBagConstraints(2, 21, 1, 1, 0.0D, 1.0D, 10, 3, new Insets(0, 0, 0, 0), 0, 0));
        fButtonGroup.add(rbtnEnterSerialNumber);
        // The gap panel prefers 15 pixels of height in row 2, spacing the header from the first
        // button in row 4.
        add(pnlGap, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
    }

    public boolean isRequestExtEvaluation()
    {
        return fRequestExtEvaluation;
    }

    /**
     * Changes only the evaluation label, and only when the flag changes; visibility, which also
     * depends on this flag, is not recomputed until updateOptions runs again from setOptions or
     * activate.
     */
    public void setRequestExtEvaluation(boolean flag)
    {
        if(fRequestExtEvaluation != flag)
        {
            fRequestExtEvaluation = flag;
            rbtnRequestEvaluation.setText(fRequestExtEvaluation ? res.getString(strings[2]) : res.getString(strings[3]));
        }
    }

    /**
     * Each button handler calls the inherited update() and then records the button in fSelected,
     * which activate uses to restore focus when the page is shown again.
     */
    void rbtnRequestOffline_actionPerformed(ActionEvent actionevent)
    {
        update();
        fSelected = rbtnRequestOffline;
    }

    void rbtnSpecifyFile_actionPerformed(ActionEvent actionevent)
    {
        update();
        fSelected = rbtnSpecifyFile;
    }

    void rbtnRequestEvaluation_actionPerformed(ActionEvent actionevent)
    {
        update();
        fSelected = rbtnRequestEvaluation;
    }

    void rbtnEnterSerialNumber_actionPerformed(ActionEvent actionevent)
    {
        update();
        fSelected = rbtnEnterSerialNumber;
    }

    void rbtnGetLS_actionPerformed(ActionEvent actionevent)
    {
        update();
        fSelected = rbtnGetLS;
    }

    /**
     * Refreshes visibility first, so the deferred default choice below sees the current state.
     */
    public void activate(String s)
    {
        super.activate(s);
        updateOptions();
        // Focus is requested later on the event queue, after the current activation work ends,
        // because requesting focus on a component not yet shown on screen may have no effect.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run()
            {
                // A remembered choice only gets focus and keeps its selection state. Otherwise the
                // service button is preferred, then serial number, and the file button is the
                // fallback; the chosen button is both focused and selected.
                if(fSelected != null)
                    fSelected.requestFocus();
                else
                if(rbtnGetLS.isVisible())
                {
                    rbtnGetLS.requestFocus();
                    rbtnGetLS.setSelected(true);
                } else
                if(rbtnEnterSerialNumber.isVisible())
                {
                    rbtnEnterSerialNumber.requestFocus();
                    rbtnEnterSerialNumber.setSelected(true);
                } else
                {
                    rbtnSpecifyFile.requestFocus();
                    rbtnSpecifyFile.setSelected(true);
                }
                update();
            }
        });
    }

    public ProductInfo getProductInfo()
    {
        return fProductInfo;
    }

    public void setProductInfo(ProductInfo productinfo)
    {
        fProductInfo = productinfo;
    }

    public int getOptions()
    {
        return fOptions;
    }

    /**
     * Skips the refresh when the value is unchanged, so repeated calls with the same bits do no
     * Swing work.
     */
    public void setOptions(int i)
    {
        if(fOptions != i)
        {
            fOptions = i;
            updateOptions();
        }
    }

    /**
     * Serial number and evaluation need a facade provider plus their option value, the service
     * button needs a service provider plus value 32, and offline depends only on value 16. The
     * file button is never hidden here.
     */
    protected void updateOptions()
    {
        // Read once and reused for both buttons gated on facade providers.
        boolean flag = com.jp.protection.pub.pro.integration.LicensingFacadeProvider.hasProviders();
        rbtnGetLS.setVisible(com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory.getInstance().hasProviders() && dev.lang.BitTools.checkBit(fOptions, 32));
        rbtnEnterSerialNumber.setVisible(flag && dev.lang.BitTools.checkBit(fOptions, 8));
        rbtnRequestOffline.setVisible(dev.lang.BitTools.checkBit(fOptions, 16));
        // Each branch tests its own option value and also resets the button label.
        if(fRequestExtEvaluation)
        {
            rbtnRequestEvaluation.setVisible(flag && dev.lang.BitTools.checkBit(fOptions, 4));
            rbtnRequestEvaluation.setText(res.getString(strings[3]));
        } else
        {
            rbtnRequestEvaluation.setVisible(flag && dev.lang.BitTools.checkBit(fOptions, 2));
            rbtnRequestEvaluation.setText(res.getString(strings[2]));
        }
    }

    // Single-character inputs get their first char pre-masked with 0x4a.
    private static char[] toMaskedChars(String s)
    {
        // toCharArray yields a fresh array that the decoder then overwrites in place; inputs of
        // two or more chars are returned untouched.
        char ac[] = s.toCharArray();
        char ac1[] = ac;
        if(ac1.length < 2)
        {
            ac1 = ac;
            if(ac1.length != 0)
            {
                ac1[0] = (char)(ac1[0] ^ 0x4a);
            }
        }
        return ac1;
    }

    // XORs every char with a five-value rotating key and interns the result.
    private static String xorDecode(char ac[])
    {
        // The key for index j comes from j % 5: 108, 87, 79, 76 and 74 for remainders 0 to 4, so
        // index 7 uses 79.
        int i = ac.length;
        int j = 0;
        while(j < i)
        {
            ac[j] = (char)(ac[j] ^ (
                    j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 74 : 76 : 79 : 87 : 108
                    ));
            j++;
        }
        return (new String(ac)).intern();
    }

    static 
    {
        // Runs before any instance exists, so NAME, the table and the bundle are ready for the
        // constructor.
        NAME = xorDecode(toMaskedChars(""));
        strings = new String[] {
            xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")),
            xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")),
            xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), xorDecode(toMaskedChars(""))
        };
        // getBundle throws MissingResourceException if the bundle cannot be found, which would
        // make class initialization fail.
        res = java.util.ResourceBundle.getBundle(xorDecode(toMaskedChars("")));
    }
}
