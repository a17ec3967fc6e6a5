/*
 * Starts the app by showing the countdown form, and keeps a static reference to itself so other
 * code can end the MIDlet through notifyDestroyed.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CountDown;

public final class GameMidlet extends MIDlet
{

    public static GameMidlet instance;

    public GameMidlet()
    {
        instance = this;
    }

    protected final void startApp()
    {
        Display.getDisplay(this).setCurrent(CountDown.getScreen());
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
    }
}
