package main;

import javax.microedition.lcdui.Ticker;

import unnamed.CountDown;

public final class Settings
{

    // A ticker stays in sight once the caller returns to the countdown screen.
    public static void showMessage(String message)
    {
        CountDown.getScreen().setTicker(new Ticker(message));
    }
}
