/*
 * Edits and stores two shared settings: a delay in milliseconds and a chat text. Both live in
 * public static fields that other code can read. When the class loads, the static initializer
 * reads them from the record store "ktg", and the delay falls back to 62000 ms if nothing is
 * stored. show() fills and displays the form. On save, commandAction writes both values back as
 * one record, then switches the display.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import main.GameMidlet;
import main.Settings;

public final class AutoChatScreen implements CommandListener
{

    /**
     * Built from a char array in the static initializer.
     */
    public static String statusText;
    /**
     * These static streams and the store are shared by the initializer and the save path.
     */
    private static ByteArrayInputStream inputBuffer;
    private static DataInputStream dataIn;
    private static ByteArrayOutputStream outputBuffer;
    private static DataOutputStream dataOut;
    private static RecordStore recordStore;
    private Form form = new Form("Auto Chát KTG !");
    private Command saveCommand;
    private Command cancelCommand;
    private TextField delayField;
    public static long delay;
    private TextField contentField;
    /**
     * This stays null when no record exists, so the text field starts empty.
     */
    public static String contentText;

    /**
     * Both fields start with the current static values, so the form shows the last loaded or saved
     * settings.
     */
    public AutoChatScreen()
    {
        // An empty NUMERIC field still fails parseLong on save.
        delayField = new TextField("Quãng nghỉ (milisecond)", String.valueOf(delay), 500, TextField.NUMERIC);
        contentField = new TextField("Nội Dung Chát KTG", contentText, 10000, TextField.EMAILADDR);
        saveCommand = new Command("Lưu", Command.OK, 1);
        cancelCommand = new Command("Hủy", Command.EXIT, 1);
    }

    public final void show()
    {
        form.append(delayField);
        form.append(contentField);
        form.addCommand(saveCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
        showScreen(form);
    }

    private static void showScreen(Displayable d)
    {
        Display.getDisplay(GameMidlet.instance).setCurrent(d);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if(c == saveCommand)
        {
            try
            {
                // If parsing throws, neither static value changes, nothing is written, and the
                // catch shows the other message.
                delay = Long.parseLong(delayField.getString());
                contentText = contentField.getString();
                // Record 1 holds the delay followed by the chat text
                outputBuffer = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(outputBuffer);
                // For the text "hi" the record is 12 bytes: 8 for the long, plus a 2-byte length
                // and 2 bytes of modified UTF-8.
                dataOut.writeLong(delay);
                dataOut.writeUTF(contentText);
                dataOut.flush();
                dataOut.close();
                outputBuffer.flush();
                recordStore = RecordStore.openRecordStore("ktg", true);
                outputBuffer.close();
                // A new store assigns ID 1 to its first added record, so every later save
                // overwrites that same record.
                if(recordStore.getNumRecords() == 0)
                {
                    recordStore.addRecord(outputBuffer.toByteArray(), 0, outputBuffer.toByteArray().length);
                } else
                {
                    recordStore.setRecord(1, outputBuffer.toByteArray(), 0, outputBuffer.toByteArray().length);
                }
                recordStore.closeRecordStore();
                Settings.showMessage("Lưu cài đặt thành công");
            }
            catch(Exception e)
            {
                Settings.showMessage("Lưu cài đặt thất bại");
            }
        }
        // Both commands end here, even after a failed save.
        showScreen(CountDown.getScreen());
    }

    static 
    {
        // This is set before the try, so a missing or unreadable record keeps the 62-second
        // default.
        delay = 62000L;
        try
        {
            // Load the saved delay and chat text, if any
            recordStore = RecordStore.openRecordStore("ktg", true);
            if(recordStore.getNumRecords() != 0)
            {
                inputBuffer = new ByteArrayInputStream(recordStore.getRecord(1));
                dataIn = new DataInputStream(inputBuffer);
                delay = dataIn.readLong();
                contentText = dataIn.readUTF();
            }
            recordStore.closeRecordStore();
        }
        catch(Exception e) { }
        statusText = new String(new char[] {
            'C', 'h', '\u1EDD', ' ', 'L', 'o', 'a', 'd'
        });
    }
}
