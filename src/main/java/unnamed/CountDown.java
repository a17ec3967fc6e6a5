/*
 * Shows a form with the latest chat status and the whole seconds until the next chat, refreshed by
 * a timer. getScreen builds the single form and its timer once, but every call moves the deadline
 * to now plus AutoChatScreen.delay. On each tick after the deadline passes, contentText is copied
 * into statusText and a new period starts.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import main.GameMidlet;

public final class CountDown extends TimerTask implements CommandListener
{

    private static CountDown screen;
    /**
     * Shared between the timer thread, which reads and resets it in run, and any caller of
     * getScreen.
     */
    private static long nextChat;
    private Form form = new Form("Đếm ngược");
    private StringItem statusItem = new StringItem(null, null);
    private StringItem secondsItem = new StringItem("Chát sau (giây)", null);
    private Command exitCommand = new Command("Thoát", Command.EXIT, 1);

    private CountDown()
    {
        form.append(statusItem);
        form.append(secondsItem);
        form.addCommand(new Command("Auto Chát KTG", Command.SCREEN, 1));
        form.addCommand(exitCommand);
        form.setCommandListener(this);
    }

    public static Displayable getScreen()
    {
        nextChat = System.currentTimeMillis() + AutoChatScreen.delay;
        if(screen == null)
        {
            screen = new CountDown();
            // The first tick runs at once, then one every 1000 ms, all on the timer's own thread.
            new Timer().schedule(screen, 0L, 1000L);
        }
        return screen.form;
    }

    public final void run()
    {
        long left = nextChat - System.currentTimeMillis();
        // A late tick fires only once, and the new deadline counts from now, not from the missed
        // one.
        if(left <= 0L)
        {
            // The game's server is not here: the chat goes no further than this screen.
            AutoChatScreen.statusText = AutoChatScreen.contentText;
            left = AutoChatScreen.delay;
            nextChat = System.currentTimeMillis() + left;
        }
        statusItem.setText(AutoChatScreen.statusText);
        // Rounds up, so 1001 ms left shows 2 and 1000 shows 1; right after a reset with delay 2000
        // it shows 2.
        secondsItem.setText(String.valueOf((left + 999L) / 1000L));
    }

    public final void commandAction(Command c, Displayable d)
    {
        if(c == exitCommand)
        {
            GameMidlet.instance.notifyDestroyed();
        } else
        {
            new AutoChatScreen().show();
        }
    }
}
