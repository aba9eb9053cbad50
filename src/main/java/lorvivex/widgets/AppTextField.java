package lorvivex.widgets;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * This class implements a customized text field component.
 * 
 * @see         JTextField
 * 
 */
public class AppTextField extends JTextField implements KeyListener {
    /**
     * The optional owner is told about every typed key, so it can react to edits; when it is null,
     * keys are ignored.
     */
    private ContainerPanel mParent = null;

    /**
     * Class constructor.
     * 
     * @param   size    The size of this text field.
     */
    public AppTextField(int size) {
        super(size);
        // The field listens to its own keys so that keyTyped can forward them to the owner.
        super.addKeyListener(this);
    }

    /**
     * Class constructor.
     */
    public AppTextField(ContainerPanel parent, int size) {
        this(size);
        this.mParent = parent;
    }

    /**
     * Set the container.
     */
    public void setParent(ContainerPanel p) {
        this.mParent = p;
    }

    /**
     * Change the background color according to the enable state.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (enable) {
            super.setBackground(Color.white);
        }
        else if (getParent() != null) {
            // getParent is the Swing container, not mParent; a field not yet added to one keeps
            // its background.
            super.setBackground(getParent().getBackground());
        }
    }

    /**
     * Needed to implement the KeyListener interface
     */
    public void keyTyped(KeyEvent e) {
        if (mParent != null) {
            mParent.processEvent();
        }
    }

    /**
     * Needed to implement the KeyListener interface
     */
    public void keyPressed(KeyEvent e) {}

    /**
     * Needed to implement the KeyListener interface
     */
    public void keyReleased(KeyEvent e) {}
}
