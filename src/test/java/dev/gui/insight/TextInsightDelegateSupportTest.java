/*
 * Checks that TextInsightDelegateSupport finds a delegate among a text field's ancestors, paints a
 * mark on the field and inserts the delegate's results on shortcut keys and clicks. Field records
 * its painters and always reports focus, so painting and key handling behave as for a focused
 * field. Delegate returns fixed strings for its two actions. Proxy is a panel that supplies a
 * delegate without being one. Enabling the support adds one painter and one focus listener, and
 * disabling removes both.
 */
package dev.gui.insight;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import dev.gui.ComponentPainterHolder;
import dev.gui.IconComponentPainter;
import dev.gui.InitializableComponentPainter;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class TextInsightDelegateSupportTest {

    /** A focused text field that paints its painters over itself. */
    static class Field extends JTextField implements ComponentPainterHolder {
        /**
         * Keeping the painters in a list lets the test count them and paint one by hand.
         */
        final List<IconComponentPainter> fPainters = new ArrayList<IconComponentPainter>();

        public void addComponentPainter(IconComponentPainter painter) {
            fPainters.add(painter);
            ((InitializableComponentPainter) painter).init(this);
        }

        public void removeComponentPainter(IconComponentPainter painter) {
            fPainters.remove(painter);
            ((InitializableComponentPainter) painter).release(this);
        }

        /**
         * Always reporting focus lets the painter draw and the keys act without a real focused
         * window.
         */
        public boolean hasFocus() {
            return true;
        }
    }

    static class Delegate extends JPanel implements TextInsightDelegate {
        /**
         * The two strings are joined when inserted, giving "primary".
         */
        public String[] doPrimaryAction(JTextComponent c, TextInsightConsumer consumer, Point p, int flipHeight) {
            return new String[] { "pri", "mary" };
        }

        public String[] doSecondaryAction(JTextComponent c, TextInsightConsumer consumer, Point p, int flipHeight) {
            return new String[] { "second" };
        }
    }

    /**
     * The field sits two levels inside this panel, so the support has to walk up the ancestors and
     * ask the proxy for its delegate.
     */
    static class Proxy extends JPanel implements TextInsightDelegateProxy {
        final Delegate fDelegate = new Delegate();

        public TextInsightDelegate getTextInsightDelegate() {
            return fDelegate;
        }
    }

    @Test
    void delegateIsFoundAndItsMarkPaintedAtItsCorner() {
        Field field = new Field();
        Proxy proxy = new Proxy();
        JPanel inner = new JPanel();
        proxy.add(inner);
        inner.add(field);
        TextInsightDelegateSupport support = new TextInsightDelegateSupport(field);
        // Taken before enabling, so the test can check that exactly one focus listener is added
        // and later removed.
        int listeners = field.getFocusListeners().length;
        support.setEnabled(true);
        assertSame(proxy.fDelegate, support.getInsightDelegate());
        assertEquals(1, field.fPainters.size());
        assertEquals(listeners + 1, field.getFocusListeners().length);

        // Painting into a transparent 40x20 image: the pixel near the bottom-right corner is
        // drawn, while both top corners stay fully transparent (0).
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        field.setSize(40, 20);
        field.fPainters.get(0).paint(field, image.getGraphics());
        assertTrue(image.getRGB(38, 18) != 0, "mark at the bottom right");
        assertEquals(0, image.getRGB(1, 1));
        assertEquals(0, image.getRGB(38, 1));

        support.setEnabled(false);
        assertNull(support.getInsightDelegate());
        assertEquals(0, field.fPainters.size());
        assertEquals(listeners, field.getFocusListeners().length);
    }

    @Test
    void shortcutsPutTheDelegatesResultsAtTheCaret() {
        // getMenuShortcutKeyMask throws HeadlessException without a display, so the test is
        // skipped there.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the menu shortcut key needs a display");
        int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        Field field = new Field();
        // Here the field is added straight into a Delegate, which becomes its parent and is found
        // from there.
        new Delegate().add(field);
        TextInsightDelegateSupport support = new TextInsightDelegateSupport(field);
        field.setSize(200, 20);
        field.setText("a-b");
        field.setCaretPosition(1);
        // Shortcut plus space before enabling changes nothing, because no delegate has been looked
        // up yet.
        support.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, shortcut, KeyEvent.VK_SPACE, ' '));
        assertEquals("a-b", field.getText(), "nothing before a delegate is set");

        support.setEnabled(true);
        // With the caret at 1, "primary" goes in after "a": "a" + "primary" + "-b".
        support.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, shortcut, KeyEvent.VK_SPACE, ' '));
        assertEquals("aprimary-b", field.getText());
        // Positions 8 to 9 select the "-"; shortcut with Shift runs the secondary action, whose
        // result replaces the selection: "aprimary" + "second" + "b".
        field.select(8, 9);
        support.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, shortcut | InputEvent.SHIFT_MASK, KeyEvent.VK_SPACE, ' '));
        assertEquals("aprimarysecondb", field.getText());
        // Alt with the shortcut, or space with no modifier, matches neither action, so the text is
        // unchanged.
        support.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, shortcut | InputEvent.ALT_MASK, KeyEvent.VK_SPACE, ' '));
        support.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
        assertEquals("aprimarysecondb", field.getText());
        field.setCaretPosition(0);
        // A click with the shortcut modifier runs the primary action at the caret, now at 0,
        // putting "primary" at the front.
        support.mouseClicked(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, shortcut, 1, 1, 1, false));
        assertEquals("primaryaprimarysecondb", field.getText());
    }
}
