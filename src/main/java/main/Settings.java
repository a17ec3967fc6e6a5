/*
 * Puts a message in a ticker on the countdown form; getScreen also restarts the countdown.
 */
package main;

import javax.microedition.lcdui.Ticker;

import unnamed.CountDown;

public final class Settings
{

    public static void showMessage(String message)
    {
        CountDown.getScreen().setTicker(new Ticker(message));
    }
}
