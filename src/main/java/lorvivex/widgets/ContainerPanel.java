package lorvivex.widgets;

import lorvivex.data.AppConstants;
import lorvivex.utils.AppEventListener;
import lorvivex.utils.AppResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

/**
 * This class is the base class for all container panels.
 * 
 * @see         JPanel
 */
public abstract class ContainerPanel extends JPanel
                    implements Observer, AppEventListener, AppConstants,
                               ActionListener, ItemListener {

    // Components
    protected AppResources mResources = null;

    /**
     * Class constructor.
     */
    public ContainerPanel() {
        // Each panel registers with the shared resources, so a locale change calls update and then
        // refreshLabels.
        mResources = AppResources.getInstance();
        // Subclasses' refreshLabels can run on any resource notification after this point, even
        // though their own fields may not yet be set when this base constructor runs.
        mResources.addObserver(this);
    }

    /**
     * Called when this panel is activated.
     * By default it does nothing.
     */
    public void activate() {}

    /**
     * Called when this panel is de-activated.
     * By default it returns true.
     * 
     * @return  True if this panel can be de-activated.
     */
    public boolean deActivate() {
        // Returning false lets a panel refuse to be left, for example while its input is
        // incomplete.
        return true;
    }

    /**
     * Refresh all the labels used in the GUI with the correct locale.
     */
    public abstract void refreshLabels();

    /**
     * Process action event. By default it does nothing.
     */
    public void processEvent() {}

    /**
     * Needed to implement the ItemListener interface.
     * 
     * @see     ItemEvent
     */
    public void itemStateChanged(ItemEvent event)
    {
    }

    /**
     * Needed to implement the ActionListener Interface
     * 
     * @see     ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
    }

    /**
     * Needed to implement the Observer Interface
     */
    public void update(Observable obj, Object arg)
    {
        // The observable and the argument are ignored; any notification causes a full relabel.
        refreshLabels();
    }
}
