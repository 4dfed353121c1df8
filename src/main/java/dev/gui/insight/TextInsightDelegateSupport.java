/*
 * Lets a text component request "insight" text from an enclosing delegate and insert the result.
 * The object listens to its component's mouse and keys from construction, but nothing happens
 * until setEnabled(true) runs onAddNotify, which walks up the parent containers to find a
 * delegate. A menu-shortcut click or shortcut+space asks the delegate for the primary action, and
 * shortcut+shift+space asks for the secondary one. Each request passes the caret position and line
 * height. Returned strings are joined and replace the selection, either at once or later through
 * the consumer callbacks. While a delegate is set and the component is a ComponentPainterHolder, a
 * small triangle mark is painted whenever the component has focus.
 */
package dev.gui.insight;

import dev.gui.ComponentPainterHolder;
import dev.gui.IconComponentPainter;
import dev.gui.InitializableComponentPainter;
import dev.lang.BitTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * <p>
 * TextInsightDelegateSupport
 * </p>
 */
public class TextInsightDelegateSupport extends MouseAdapter implements TextInsightConsumer, KeyListener {

    /**
     * Listeners are registered at once, but every handler first checks fInsightDelegate, so they
     * stay inert until a delegate is found.
     */
    public TextInsightDelegateSupport(JTextComponent component) {
        fComponent = component;
        fComponent.addMouseListener(this);
        fComponent.addKeyListener(this);
    }

    protected JTextComponent fComponent;

    /**
     * Uses the height of the caret's character box as the flip height handed to the delegate; if
     * the caret position cannot be mapped, it falls back to the whole component height.
     */
    protected int getFlipHeight() {
        try {
            return fComponent.modelToView(fComponent.getCaretPosition()).height;
        } catch (BadLocationException e) {
            return fComponent.getHeight();
        }
    }

    /**
     * Returns the point just below the caret character: for a box at (10,20) with height 15 the
     * result is (10,35). It returns null when the caret position cannot be mapped, and that null
     * is passed straight to the delegate.
     */
    protected Point getInsightLocation() {
        try {
            Rectangle charRect = fComponent.modelToView(fComponent.getCaretPosition());
            Point p = charRect.getLocation();
            p.y += charRect.height;
            return p;
        } catch (BadLocationException e) {
            return null;
        }
    }

    protected TextInsightDelegate fInsightDelegate;

    /**
     * Needs a non-null fInsightDelegate, which the event handlers check first; passing this as the
     * consumer lets the delegate answer later through consumePrimaryAction.
     */
    protected String[] doPrimaryAction() {
        return fInsightDelegate.doPrimaryAction(fComponent,this,getInsightLocation(),getFlipHeight());
    }
    
    protected String[] doSecondaryAction() {
        return fInsightDelegate.doSecondaryAction(fComponent,this,getInsightLocation(),getFlipHeight());
    }

    /**
     * @param action
     */
    protected void processInsightResult(String[] action) {
        // A null result does nothing; otherwise the parts are joined with no separator, so
        // {"foo","Bar"} becomes "fooBar", which replaces the selection, and an empty array just
        // deletes the selection.
        if (action != null) {
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < action.length; i++) {
                buff.append(action[i]);
            }
            fComponent.replaceSelection(buff.toString());
        }
    }
    
    /**
     * @see dev.gui.insight.TextInsightConsumer#consumePrimaryAction(java.lang.String[])
     */
    public void consumePrimaryAction(String[] action) {
        // The delegate can deliver results this way after its action call returns, and they go
        // through the same insertion path.
        if (action != null) {
            processInsightResult(action);
        }
    }

    /**
     * @see dev.gui.insight.TextInsightConsumer#consumeSecondaryAction(java.lang.String[])
     */
    public void consumeSecondaryAction(String[] action) {
        if (action != null) {
            processInsightResult(action);
        }
    }
    
    public TextInsightDelegate getInsightDelegate() {
        return fInsightDelegate;
    }

    /**
     * @param insightDelegate
     */
    public void setInsightDelegate(TextInsightDelegate insightDelegate) {
        //uninit the component painter
        if ((fInsightDelegate != null) && (fComponent instanceof ComponentPainterHolder)) {
            ((ComponentPainterHolder)fComponent).removeComponentPainter(fMarkComponentPainter);
        }
        // The painter is removed while the old delegate is still set and is added again after the
        // assignment, so the mark is registered exactly while a delegate exists.
        fInsightDelegate = insightDelegate;
        //init the component painter
        if ((fInsightDelegate != null) && (fComponent instanceof ComponentPainterHolder)) {
            ((ComponentPainterHolder)fComponent).addComponentPainter(fMarkComponentPainter);
        }
    }

    /**
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        // The menu shortcut modifier is tested with BitTools.checkBit against the platform's mask;
        // the click is consumed so other mouse listeners do not handle it too.
        if ((fInsightDelegate != null) && BitTools.checkBit(e.getModifiers(),Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())) {
            e.consume();
            processInsightResult(doPrimaryAction());
        }
    }
    
    /**
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
        int defaultMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(); 
        if ( (fInsightDelegate != null) && (e.getKeyCode() == KeyEvent.VK_SPACE) && BitTools.checkBit(e.getModifiers(),defaultMask)) {
            e.consume();
            // These modifier tests use exact equality: shortcut+shift+space is secondary and
            // shortcut+space is primary, while any extra modifier such as Alt consumes the key but
            // runs no action.
            if (e.getModifiers() == (defaultMask | KeyEvent.SHIFT_MASK)) {
                processInsightResult(doSecondaryAction());
            } else if (e.getModifiers() == defaultMask) {
                processInsightResult(doPrimaryAction());
            }
        }
    }

    /**
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Starts disabled, so no delegate lookup happens until setEnabled(true).
     */
    protected boolean fEnabled = false;

    public boolean isEnabled() {
        return fEnabled;
    }

    /**
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        // Only a real change acts: enabling runs the delegate lookup and disabling clears the
        // delegate, which also removes the painter.
        if (fEnabled != enabled) {
            fEnabled = enabled;
            if (fEnabled) {
                onAddNotify();
            } else {
                onRemoveNotify();
            }
        }
    }

    /**
     * The type a found delegate must be assignable to; it is read only during onAddNotify, so a
     * change takes effect at the next lookup.
     */
    protected Class fInsightDelegateClass = TextInsightDelegate.class;

    public Class getInsightDelegateClass() {
        return fInsightDelegateClass;
    }

    /**
     * @param insightDelegateClass
     */
    public void setInsightDelegateClass(Class insightDelegateClass) {
        fInsightDelegateClass = insightDelegateClass;
    }
    
    /**
     * Does nothing while disabled; otherwise the result, possibly null, replaces the current
     * delegate.
     */
    public void onAddNotify() {
        if (isEnabled()) {
            TextInsightDelegate del = null;
                // The search starts at the parent and climbs to the top, and the first match wins.
                Container container = fComponent.getParent();
                while ((del == null) && (container != null)) {
                    // A container of the wanted type is taken directly; a proxy container counts
                    // only if the delegate it wraps is of that type.
                    if (fInsightDelegateClass.isAssignableFrom(container.getClass())) {
                        del = ((TextInsightDelegate)container);
                    } else if (TextInsightDelegateProxy.class.isAssignableFrom(container.getClass())) {
                        if (fInsightDelegateClass.isAssignableFrom(((TextInsightDelegateProxy)container).getTextInsightDelegate().getClass())) {
                            del = ((TextInsightDelegateProxy)container).getTextInsightDelegate();
                        }
                    }
                    container = container.getParent();
                }
            setInsightDelegate(del);
        }
    }

    /**
     * Clears the delegate even while enabled.
     */
    public void onRemoveNotify(){
        setInsightDelegate(null);
    }

    /**
     * Each support object has its own mark painter, added and removed only through
     * setInsightDelegate.
     */
    protected MarkComponentPainter fMarkComponentPainter = new MarkComponentPainter();
    
    /**
     * <p>
     * MarkComponentPainter
     * </p>
     */
    public static class MarkComponentPainter 
        extends IconComponentPainter 
        implements InitializableComponentPainter, FocusListener, Icon {

        public MarkComponentPainter() {
            super();
            // The painter serves as its own icon, so paintIcon below draws the mark.
            setIcon(this);
            fAlignment = 12;
        }

        /**
         * @see dev.gui.InitializableComponentPainter#init(java.awt.Component)
         */
        public void init(Component c) {
            // The focus listener makes every focus change repaint the component, so the mark
            // appears and disappears with focus.
            c.addFocusListener(this);
        }

        /**
         * @see dev.gui.InitializableComponentPainter#release(java.awt.Component)
         */
        public void release(Component c) {
            c.removeFocusListener(this);
        }

        /**
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        public void focusGained(FocusEvent e) {
            e.getComponent().repaint();
        }

        /**
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        public void focusLost(FocusEvent e) {
            e.getComponent().repaint();
        }
        
        /**
         * @see javax.swing.Icon#getIconHeight()
         */
        public int getIconHeight() {
            // The mark is a 5x5 box, matching the polygon drawn in paintIcon.
            return 5;
        }

        /**
         * @see javax.swing.Icon#getIconWidth()
         */
        public int getIconWidth() {
            return 5;
        }

        /**
         * Blue at alpha 192 of 255, so text under the mark stays faintly visible.
         */
        public static final Color COLOR = new Color(0,0,255,192);
        
        /**
         * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Draws only while the component has focus; the two rendering hints are saved first
            // and restored afterward so later painting with the same Graphics is unaffected.
            if (c.hasFocus()) {
                Graphics2D g2 = (Graphics2D)g;
                Object saveHintRendering = g2.getRenderingHint(RenderingHints.KEY_RENDERING);
                Object saveHintAntialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(COLOR);
                // Fills the lower-right half of the 5x5 box at (x,y), with corners (x+5,y), (x+5,y+5)
                // and (x,y+5).
                g2.fillPolygon(new int[] { x + 5, x + 5, x }, new int[] { y, y + 5, y + 5 }, 3);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING,saveHintRendering);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,saveHintAntialiasing);
            }
        }
        
    }
}
