/*
 * Hosts the main screen. refresh discards the services settings and builds a new MainScreen,
 * titled from the Program-Name property, whose only content is a centred animated gauge. show and
 * dismiss then tick and re-lay out that screen, and a static slot holds the current UI manager.
 */
package sky;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedGauge;
import unnamed.BaseScreen;
import unnamed.Container;
import unnamed.MainMenuForm;
import unnamed.PageHost;

public final class AppMain implements PageHost
{
    public static MainScreen mainScreen = null;
    private static BaseScreen uiManager = null;
    
    public final Container getScreen() 
    {
        return mainScreen;
    }

    /*
     * Resets the settings and rebuilds the main screen
     */
    public final void refresh()
    {
        ServicesSettings.reset();

        // Building a MainScreen also makes it MainScreen.instance, which that class's static
        // helpers act on.
        mainScreen = new MainScreen();
        mainScreen.getTitleBar().setText(Starter.getAppPropertyWithDefault("Program-Name", "SkyCash"));
        
        AnimatedGauge gauge = new AnimatedGauge(mainScreen);
        gauge.setAutoY(true);
        gauge.setY(50);
        gauge.setAlignment(Graphics.HCENTER | Graphics.VCENTER);
        
        mainScreen.setContent(gauge);
    }
    
    public final void show()
    {
        if (mainScreen != null)
        {
            mainScreen.tick();	
        }
    }

    public final void dismiss()
    {
        // redo the layout of components
        mainScreen.onResize();
    }
    
    public static void setUiManager(BaseScreen mgr)
    {
        uiManager = mgr;
    }
    
    public static BaseScreen getUiManager()
    {
        return uiManager;
    }
    
    public static BaseScreen createUiManager()
    {    
        // Returns a new MainMenuForm on each call and does not store it in the uiManager slot.
        return new MainMenuForm();
    }

}
