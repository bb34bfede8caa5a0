/*
 * Builds the app's frame: a command bar at the bottom, a title bar at the top, an optional extra
 * widget under the title and a scrolling content area filling the rest. Soft-key codes and taps on
 * the command bar become calls on the registered CommandListener. With three or more commands, the
 * right key opens an options popup, and the bar shows ok and cancel until onCommand restores it.
 * The last frame built is kept in a static field that setContent and setContentFocus act on.
 */
package sky;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

import unnamed.BaseScreen;
import unnamed.CommandBar;
import unnamed.CommandListener2;
import unnamed.Container;
import unnamed.Frame;
import unnamed.FormStyles;
import unnamed.InputModeMenu;
import unnamed.OptionsMenu;
import unnamed.ScrollView;
import unnamed.TextInputField;
import unnamed.Widget;

/**
 * Main application screen with title bar, content area and command bar
 */
public final class MainScreen extends Frame implements CommandListener2
{
    /**
     * Set by the constructor to the newest frame, and static callers such as setContentFocus go
     * through it.
     */
    public static MainScreen instance;
    private ScrollView contentArea;
    private CommandBar commandBar;
    private InputModeMenu titleBar;
    private Widget extraItem;
    private Vector commands;
    private Container content;
    private Command optionsCommand = null;
    private Command[] optionCommands;
    private CommandListener commandListener;
    private OptionsMenu popupMenu;
    private Command okCommand = null;
    private Command cancelCommand = null;
    private int version;
    private int contentHeight = FormStyles.height;
    
    public MainScreen()
    {
        super(null, FormStyles.width, FormStyles.height, false, false);
        instance = this;
        int height = AppConstants.commandBarHeight;
        if (FormStyles.instance.hasPointerEvents() || Starter.getAppPropertyWithDefault("X-TouchScreen", "").equals("true"))
        {
            // On pointer devices, or when the X-TouchScreen property is "true", the bar is half
            // again as tall: a height of 20 becomes 20 * 150 / 100 = 30.
            height = height * 150 / 100;
        }
        
        commandBar = new CommandBar(this, 0, 100, 100, height, 
            false, true, true, false, Graphics.LEFT | Graphics.BOTTOM);
        commandBar.setCommands(null, null);
        addChild(commandBar);

        titleBar = new InputModeMenu(this, AppConstants.titleBarHeight, false, 20);
        addChild(titleBar);

        // Created with zero height; layoutComponents then sets its real position and size before
        // it is added.
        contentArea = new ScrollView(this, 0, titleBar.getHeight(), getWidth(), 0,
            false, false, false, false, Graphics.TOP | Graphics.LEFT);
        contentArea.disableVerticalBar(false);
        layoutComponents();
        addChild(contentArea);
        contentHeight = contentArea.getHeight();
    }

    public int getContentHeight()
    {
        return contentHeight;
    }
    
    public static void setContentFocus(boolean focus)
    {
        MainScreen.instance.contentArea.setVerticalKeys(focus);
    }
    
    /**
     * Resizes the frame to the current FormStyles size and re-lays out the children. It then lets
     * the current BaseScreen rebuild through onEnter, and only after that runs the base resize. An
     * open popup is re-anchored to the bar's new top edge.
     */
    public final void onResize()
    {
        setSize(FormStyles.width, FormStyles.height);
        layoutComponents();
        BaseScreen.getCurrent().onEnter();
        super.onResize();
        if (popupMenu != null)
        {
            popupMenu.setY(commandBar.getDrawY());
            popupMenu.setAlignment(Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Stacks the title bar, the optional extra item and the content area from the top, and gives
     * the content whatever height is left. On a 320-pixel frame with a 20-pixel title, a 30-pixel
     * bar and no extra item, the content sits at y 20 with height 270.
     */
    private void layoutComponents()
    {
        contentArea.setY(titleBar.getHeight() + getExtraHeight());
        if (this.commandBar == null)
        {
            contentArea.setSize(getWidth(), getHeight() - titleBar.getHeight() - getExtraHeight());
            return;
        }
        contentArea.setSize(getWidth(), getHeight() -
            titleBar.getHeight() - commandBar.getHeight() - getExtraHeight());
    }

    private int getExtraHeight()
    {
        if (extraItem != null)
        {
            return extraItem.getHeight();
        }
        return 0;
    }
    
    /**
     * Hides and detaches the previous content of the static instance and closes any open popup.
     * removeAll then leaves the new container as the content area's only child.
     */
    public void setContent(Container content)
    {
        if (MainScreen.instance.content != null)
        {
            MainScreen.instance.content.setVisible(false);
            MainScreen.instance.contentArea.removeChild(MainScreen.instance.content);
            MainScreen.instance.content = null;
            System.gc();
        }
        
        if (popupMenu != null)
        {
            popupMenu.close();
            popupMenu = null;
        }

        this.content = content;
        contentArea.removeAll();
        contentArea.addChild(content);
        content.setVisible(true);
    }

    public InputModeMenu getTitleBar()
    {
        return titleBar;
    }

    public void setTitle(String title)
    {
        titleBar.setText(title);
    }
    
    public ScrollView getContentArea()
    {
        return contentArea;
    }
    
    /**
     * 0 commands leave the bar empty, 1 goes left, and 2 go left and right. With 3 or more, the
     * first stays left and the rest move into the options menu: 4 commands give 3 menu entries. ok
     * and cancel are created on the first call and again after a change of config version, so
     * they follow the language.
     */
    public void setCommands(Vector commands)
    {
        if (version != AppConfig.getInstance().getVersion())
        {
            version = AppConfig.getInstance().getVersion();
            okCommand = new Command(Strings.getInstance().getString("ok"), Command.ITEM, 1);
            cancelCommand = new Command(Strings.getInstance().getString("cancel2"), Command.BACK, 10);
        }
        this.commands = commands;
        if (commands == null || commands.size() == 0)
        {
            commandBar.setCommands(null, null);
        }
        else if (commands.size() == 1)
        {
            commandBar.setCommands((Command)commands.elementAt(0), null);
        }
        else if (commands.size() == 2)
        {
            commandBar.setCommands((Command)commands.elementAt(0), (Command)commands.elementAt(1));
        }
        else
        {
            // A new Opts command is made on every call with three or more entries; handleKey finds
            // it by identity, so the bar must hold this very object.
            optionsCommand = new Command(Strings.getInstance().getString("options"), Command.ITEM, 2);
            optionCommands = new Command[commands.size() - 1];
            for (int i = 1; i < commands.size(); i++)
            {
                optionCommands[i - 1] = (Command)commands.elementAt(i);
            }
            commandBar.setCommands((Command)commands.firstElement(), optionsCommand);
        }
    }

    public void setCommandListener(CommandListener listener)
    {
        this.commandListener = listener;
    }
    
    /**
     * Called when the options popup closes. Status 1 and status 2 both put back the first command
     * and Opts in place of ok and cancel. Only status 1 can pass the command to the listener, and
     * only when getSelectedIndex2 returns -1. Any other status just drops the popup and restores
     * the cursor saved when it opened.
     */
    public void onCommand(int status, OptionsMenu item, Command command)
    {
        popupMenu = null;
        BaseScreen.getCurrent().restoreCursor();
        if (status == 1)
        {
            commandBar.setCommands((Command)commands.firstElement(), optionsCommand);
            if (item.getSelectedIndex2() == -1)
            {
                commandListener.commandAction(command, null);
            }
        }
        else if (status == 2)
        {
            commandBar.setCommands((Command)commands.firstElement(), optionsCommand);
        }
    }
    
    public void clearExtraItem()
    {
        removeChild(extraItem);
        extraItem = null;
        layoutComponents();
    }

    /**
     * Replaces the extra widget and pins it directly under the title bar with auto-Y off, so
     * layoutComponents can push the content down by its height; null just clears it.
     */
    public void setExtraItem(Widget item)
    {
        if (extraItem != null)
        {
            removeChild(extraItem);
            extraItem = null;
        }

        if (item != null)
        {
            item.setAutoY(false);
            item.setY(titleBar.getHeight());
            extraItem = item;
            addChild(extraItem);
            layoutComponents();
        }
        else
        {
            clearExtraItem();
        }
    }
    
    public void setInputMode(int mode)
    {
        titleBar.setMode(mode);
    }

    public void paintContent(Graphics g)
    {
        g.setColor(AppConstants.backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * @see Widget#handleKey(int)
     */
    public boolean handleKey(int keyCode)
    {
        // while the options menu is open the keys go to the default handling
        if (commandBar != null && commandBar.getLeftCommand() == okCommand)
        {
            return super.handleKey(keyCode);
        }
        // -6 fires the left command and -7 fires the right one or opens the popup. -5 is offered
        // to the content first. Other keys and unhandled cases go to the base handler.
        switch (keyCode)
        {
        case -6:
            if (commandBar != null &&
                commandListener != null &&
                commandBar.getLeftCommand() != null)
            {
                commandListener.commandAction(commandBar.getLeftCommand(), null);
                return true;
            }
            break;
        case -7:
            if (commandBar != null &&
                commandListener != null &&
                commandBar.getRightCommand() != null)
            {
                // when the soft key is the "Opts", then show custom menu
                if (commandBar.getRightCommand() == optionsCommand)
                {
                    BaseScreen.getCurrent().saveCursor();
                    // Anchored bottom-right at the command bar's top edge, it lists optionCommands
                    // and reports back to onCommand through this frame.
                    popupMenu = new OptionsMenu(this, this, -1, 100, this.commandBar.getDrawY(), AppConstants.optionsMenuWidth, true, false, true, Graphics.BOTTOM | Graphics.RIGHT, optionCommands);
                    addChild(popupMenu);
                    // Showing ok on the left is what makes the check at the top of handleKey pass
                    // keys on to the default handling until onCommand swaps the commands back.
                    commandBar.setCommands(okCommand, cancelCommand);
                }
                else
                {
                    commandListener.commandAction(commandBar.getRightCommand(), null);
                }
                return true;
            }
            break;
        case -5:
            if (contentArea.handleKey(keyCode))
            {
                return true;
            }
            // When the content does not consume the key, it acts like -6 and triggers the left
            // command.
            return handleKey(-6);
        }
        return super.handleKey(keyCode);
    }

    /**
     * Taps on the command bar act as soft keys by x position. On a 240-pixel frame, x below 96 is
     * the left key, x above 144 is the right key, and the middle band does nothing. A tapped text
     * field is selected on the current screen.
     */
    public void forwardEvent(Widget widget, int x, int y, int clickX, int clickY)
    {
        if (widget instanceof CommandBar)
        {
            if (clickX < getWidth() * 40 / 100)
            {
                handleKey(-6);
            }
            else if (clickX > getWidth() * 60 / 100)
            {
                handleKey(-7);
            }
        }
        if (widget instanceof TextInputField)
        {
            BaseScreen.getCurrent().selectItem(widget);
        }
    }

}
