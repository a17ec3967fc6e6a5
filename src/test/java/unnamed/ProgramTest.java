/*
 * Drives the MIDlet end to end in a headless MicroEmulator with an in-memory record store. It
 * fires commands by label, fills the settings form's fields and checks both the static
 * AutoChatScreen fields and the saved record. All tests share one running MIDlet, so later tests
 * rely on the settings that earlier ones saved.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.Vector;

import javax.microedition.lcdui.*;
import javax.microedition.rms.RecordStore;

import main.GameMidlet;
import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// In name order: the exit test ends the MIDlet, so it comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class ProgramTest
{

    @BeforeClass
    public static void start() throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        // With the system class loader, the MIDlet's classes are the ones this test sees, so the
        // CountDown and AutoChatScreen statics read here are the MIDlet's own.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "main.GameMidlet"});
        // Blocks until startApp has put a first screen on the display.
        awaitOtherThan(null);
    }

    private static Displayable current()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    private static Item item(int i)
    {
        return ((Form) current()).get(i);
    }

    /**
     * Polls every 50 ms for about 5 s at most and returns quietly on timeout, so a screen that
     * never changes shows up only as a later assertion failure.
     */
    private static void awaitOtherThan(Displayable shown) throws Exception
    {
        for(int i = 0; i < 100 && current() == shown; i++)
        {
            Thread.sleep(50);
        }
    }

    private static void fire(String label) throws Exception
    {
        Displayable d = current();
        // getCommands is not public, so reflection reads the commands added to the shown screen.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for(Object c : (Vector<?>) commands.invoke(d))
        {
            if(((Command) c).getLabel().equals(label))
            {
                // Every command whose label matches is fired, not just the first.
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, d);
            }
        }
        // Commands that leave the same screen shown cost the full wait.
        awaitOtherThan(d);
    }

    /**
     * Item 0 of the settings form is the delay field and item 1 the text field; both are filled as
     * typed strings.
     */
    private static void save(String delay, String text, String command) throws Exception
    {
        fire("Auto Chát KTG");
        ((TextField) item(0)).setString(delay);
        ((TextField) item(1)).setString(text);
        fire(command);
    }

    /**
     * The store must hold exactly one record, a long delay followed by UTF text, however many
     * saves came before.
     */
    private static void assertKept(long delay, String text) throws Exception
    {
        assertEquals(delay, AutoChatScreen.delay);
        assertEquals(text, AutoChatScreen.contentText);
        RecordStore store = RecordStore.openRecordStore("ktg", false);
        assertEquals(1, store.getNumRecords());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals(delay, in.readLong());
        assertEquals(text, in.readUTF());
        // This getScreen call also restarts the countdown deadline.
        assertSame(CountDown.getScreen(), current());
    }

    @Test
    public void a_startShowsCountDown()
    {
        assertSame(CountDown.getScreen(), current());
    }

    @Test
    public void b_formShowsSettings() throws Exception
    {
        AutoChatScreen.contentText = "Xin chào";
        fire("Auto Chát KTG");
        // With nothing saved yet, the delay field is expected to show 62000.
        assertEquals("62000", ((TextField) item(0)).getString());
        assertEquals("Xin chào", ((TextField) item(1)).getString());
        fire("Hủy");
    }

    @Test
    public void c_saveStoresSettings() throws Exception
    {
        save("3000", "Chào KTG", "Lưu");
        save("4000", "Lần hai", "Lưu");
        assertEquals("Lưu cài đặt thành công", current().getTicker().getString());
        // An empty delay saved with Lưu must leave the 4000 settings unchanged, both in memory and
        // in the store.
        save("", "Rỗng", "Lưu");
        assertKept(4000L, "Lần hai");
    }

    @Test
    public void d_cancelKeepsSettings() throws Exception
    {
        // Hủy drops typed values even when they differ from the saved ones.
        save("9", "Khác", "Hủy");
        assertKept(4000L, "Lần hai");
    }

    @Test
    public void e_loadReadsSavedRecord() throws Exception
    {
        // A fresh copy of AutoChatScreen runs its static initialisation again, which must read
        // back the record saved earlier.
        Class<?> loaded = new URLClassLoader(new URL[] {new URL("file:target/classes/")})
        {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                // findClass skips the parent, which already holds AutoChatScreen; every other
                // class still comes from the parent, so the emulator's in-memory RecordStore is
                // used.
                return name.endsWith("AutoChatScreen") ? findClass(name) : super.loadClass(name, resolve);
            }
        }.loadClass("unnamed.AutoChatScreen");
        assertEquals(4000L, loaded.getField("delay").get(null));
        assertEquals("Lần hai", loaded.getField("contentText").get(null));
    }

    @Test
    public void f_autoChatSendsText() throws Exception
    {
        save("2000", "Mua bán", "Lưu");
        // Waits, for about 5 s at most, until a tick has copied the text into statusText.
        for(int i = 0; i < 100 && !"Mua bán".equals(AutoChatScreen.statusText); i++)
        {
            Thread.sleep(50);
        }
        // Sleeping past one more tick lets run refresh the items, and with a 2000 ms delay the
        // seconds field then reads 1.
        Thread.sleep(1100);
        assertEquals("Mua bán", ((StringItem) item(0)).getText());
        assertEquals("1", ((StringItem) item(1)).getText());
    }

    @Test
    public void g_exitEndsMidlet() throws Exception
    {
        fire("Thoát");
        // After exit, the bridge no longer reports this MIDlet as current.
        assertNotSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
