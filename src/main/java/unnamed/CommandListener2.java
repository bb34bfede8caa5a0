/*
 * Callback OptionsMenu uses to report a cancel (action 2) or a chosen command (action 1).
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface CommandListener2 {

    void onCommand(int action, OptionsMenu menu, Command command);
}
