/*
 * Exercises LoadAC under Robolectric by launching it from the launcher intent and driving its
 * button handlers, options menu and IR sending. Each test then checks what the shadowed
 * ConsumerIrManager recorded, along with the labels, toasts, dialogs and preferences the activity
 * produced. Expected pulse patterns are rebuilt from the default remote's JSON by turning carrier
 * cycles into microseconds, so the tests compare against the same file the app reads. The shadow
 * keeps its recordings and emitter flag in static fields, so every test starts by clearing them.
 * The Build fields that some tests overwrite by reflection are saved before each test and restored
 * after it.
 */
package com.velmevio.carrierremotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shadows.ShadowConsumerIrManager;
import utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class LoadACTest {

    /**
     * Colour expected for the cool-side labels: the Cool and Dry modes and the 18 degree
     * temperature.
     */
    private static final String CYAN = "#00FFDD";
    /**
     * Build values captured before each test so that restoreDevice can undo whatever setDevice
     * changed.
     */
    private String manufacturer;
    private int sdk;

    @Before
    public void clearEmitter() {
        // The recording lists are static and would carry sends over from earlier tests; clear()
        // also puts hasEmitter back to true.
        ShadowConsumerIrManager.clear();
        manufacturer = Build.MANUFACTURER;
        sdk = Build.VERSION.SDK_INT;
    }

    @After
    public void restoreDevice() {
        setDevice(manufacturer, sdk);
    }

    /**
     * Overwrites the static Build fields through reflection, because LoadAC picks its sending path
     * from the manufacturer and SDK level.
     */
    private static void setDevice(String maker, int sdkInt) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
    }

    /** Starts the app the way the launcher does, from the manifest's launcher entry. */
    private static LoadAC start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage gives null when the manifest has no launcher entry, so this
        // line also proves such an entry exists and names LoadAC.
        assertEquals(LoadAC.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the remote is already
        // loaded and the labels are filled in before a test touches them.
        return Robolectric.buildActivity(LoadAC.class, launch).setup().get();
    }

    /** The default remote's code for key, in microseconds, as the emitter receives it. */
    private static int[] microseconds(String key) throws Exception {
        JSONObject remote = Utility.getJSONObjectFromFile("Carrier ACM1").getJSONObject("Carrier ACM1");
        String[] code = remote.getString(key).split(",");
        int frequency = Integer.parseInt(code[0]);
        int[] pattern = new int[code.length - 1];
        for (int i = 0; i < pattern.length; i++) {
            // The count is computed in float and truncated by the cast; for example, 342 cycles at
            // 38000 Hz gives 9000.
            pattern[i] = (int) (1000000f * Integer.parseInt(code[i + 1]) / frequency);
        }
        return pattern;
    }

    private static void assertSent(String... keys) throws Exception {
        // Checks the exact number of sends, so assertSent() with no keys asserts that nothing was
        // transmitted.
        assertEquals(keys.length, ShadowConsumerIrManager.patterns.size());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(38000, (int) ShadowConsumerIrManager.frequencies.get(i));
            // The key is the failure message, which shows which send in the sequence differed.
            assertArrayEquals(keys[i], microseconds(keys[i]), ShadowConsumerIrManager.patterns.get(i));
        }
    }

    private static void assertLabel(TextView label, String text, int colour) {
        assertEquals(text, label.getText().toString());
        assertEquals(colour, label.getCurrentTextColor());
    }

    private static TextView label(LoadAC activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void startsFromLauncherWithDefaultRemote() {
        LoadAC activity = start();
        assertLabel(label(activity, R.id.textView1), "A/C OFF", Color.RED);
        assertEquals("Carrier ACM1", activity.getTitle().toString());
    }

    @Test
    public void taggedButtonSendsItsCode() throws Exception {
        LoadAC activity = start();
        activity.Mode(null);
        // Drops the send made by the Mode press so that only the button click is counted.
        ShadowConsumerIrManager.clear();
        // Looks the button up by its view tag; clicking it is expected to send the remote code
        // stored under that same string.
        activity.findViewById(android.R.id.content).findViewWithTag("A/C OFF").performClick();
        assertSent("A/C OFF");
        assertLabel(label(activity, R.id.textView1), "A/C OFF", Color.RED);
    }

    @Test
    public void modeCyclesBackToCool() throws Exception {
        LoadAC activity = start();
        TextView mode = label(activity, R.id.textView1);
        // Parallel to modes: Cool and Dry are cyan, Fan and Auto are white, Heat is red.
        int[] colours = {Color.parseColor(CYAN), Color.parseColor(CYAN), Color.WHITE, Color.RED, Color.WHITE};
        String[] modes = {"Cool", "Dry", "Fan", "Heat", "Auto"};
        for (int i = 0; i < modes.length; i++) {
            activity.Mode(null);
            assertLabel(mode, "Mode " + modes[i], colours[i]);
        }
        // The sixth press wraps around from Auto to the first mode and sends Cool again.
        activity.Mode(null);
        assertLabel(mode, "Mode Cool", Color.parseColor(CYAN));
        assertSent("Cool", "Dry", "Fan", "Heat", "Auto", "Cool");
    }

    @Test
    public void fanCyclesAndSetsTemperatureLabel() throws Exception {
        LoadAC activity = start();
        String[] labels = {"Fan low", "Fan medium", "Fan high", "Fan auto", "Fan low"};
        for (String text : labels) {
            activity.Fan(null);
            assertEquals(text, label(activity, R.id.textView2).getText().toString());
        }
        // Cycling the fan also writes the temperature label, which then reads 24.
        assertEquals("Temp 24", label(activity, R.id.textView3).getText().toString());
        assertSent("Fan Low", "Fan Medium", "Fan High", "Fan Auto", "Fan Low");
    }

    @Test
    public void temperatureRunsFrom18To30AndClamps() throws Exception {
        LoadAC activity = start();
        TextView temp = label(activity, R.id.textView3);
        // The first TempUp after launch shows 18 rather than a step up, and it switches the fan
        // label to auto.
        activity.TempUp(null);
        assertLabel(temp, "Temp 18", Color.parseColor(CYAN));
        assertEquals("Fan auto", label(activity, R.id.textView2).getText().toString());
        // At the 18 minimum, TempDown keeps 18 but still sends, which is why the Cool Temp 18 code
        // appears twice.
        activity.TempDown(null);
        assertLabel(temp, "Temp 18", Color.parseColor(CYAN));
        assertSent("Cool Temp 18", "Cool Temp 18");

        // Twelve steps take the temperature from 18 to the maximum of 30.
        for (int i = 0; i < 12; i++) {
            activity.TempUp(null);
        }
        assertLabel(temp, "Temp 30", Color.RED);
        ShadowConsumerIrManager.clear();
        // Once at 30, TempUp sends nothing at all, as opposed to resending 30.
        activity.TempUp(null);
        assertSent();
        activity.TempDown(null);
        assertLabel(temp, "Temp 29", Color.RED);
        // The key pairs the current mode with the temperature, so the Cool mode gives Cool Temp
        // 29.
        assertSent("Cool Temp 29");
    }

    @Test
    public void swingAlternates() throws Exception {
        LoadAC activity = start();
        activity.Swing(null);
        activity.Swing(null);
        activity.Swing(null);
        // The swing button toggles between two codes, starting with Swing 1.
        assertSent("Swing 1", "Swing 2", "Swing 1");
    }

    @Test
    public void missingKeySendsNothing() throws Exception {
        // A key that is absent from the remote JSON must neither throw nor transmit.
        start().SendIRFunction("No Such Key");
        assertSent();
    }

    @Test
    public void remoteMenuListsChecksAndSavesTheRemote() {
        LoadAC activity = start();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // The first menu entry, Load A/C, holds a submenu of remotes; the default remote is its
        // first item and starts checked.
        MenuItem remote = menu.getItem(0).getSubMenu().getItem(0);
        assertEquals("Load A/C", menu.getItem(0).getTitle().toString());
        assertEquals("Carrier ACM1", remote.getTitle().toString());
        assertTrue(remote.isChecked());

        // Choosing a remote stores its name under SavedRemoteAC1 in the acremo2 preferences, and a
        // fresh launch shows that name as its title.
        assertTrue(activity.onOptionsItemSelected(remote));
        assertEquals("Carrier ACM1", activity.getSharedPreferences("acremo2", Context.MODE_PRIVATE)
                .getString("SavedRemoteAC1", null));
        assertEquals("Carrier ACM1", start().getTitle().toString());
    }

    @Test
    public void setupHintShowsToast() {
        LoadAC activity = start();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_acload_setup));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Press the Load A/C"));
    }

    @Test
    public void helpDialogYesOpensWebsiteNoCloses() {
        LoadAC activity = start();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem help = menu.findItem(R.id.help);

        activity.onOptionsItemSelected(help);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("HELP", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click before the test inspects
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.remote-support.example", website.getDataString());

        activity.onOptionsItemSelected(help);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button only dismisses the dialog and starts no activity.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendIRCodeTurnsCyclesIntoMicroseconds() {
        // 342 and 171 cycles at 38000 Hz become 9000 and 4500 microseconds.
        start().sendIRCode("38000,342,171");
        assertEquals(38000, (int) ShadowConsumerIrManager.frequencies.get(0));
        assertArrayEquals(new int[]{9000, 4500}, ShadowConsumerIrManager.patterns.get(0));
    }

    @Test
    public void noEmitterToastsThenFallbackFails() {
        // Set before start() because LoadAC checks for an emitter while it is being created; the
        // next @Before resets the flag.
        ShadowConsumerIrManager.hasEmitter = false;
        LoadAC activity = start();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Maybe your phone or tablet has not IR emitter"));
        activity.sendIRCode("38000,342,171");
        // A send after the failed check shows an error toast instead of transmitting.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error transmitting IR signal"));
        assertTrue(ShadowConsumerIrManager.patterns.isEmpty());
    }

    @Test
    public void vibratesWhenEnabled() {
        // Committed synchronously before launch so that LoadAC reads vibACL1 as true during setup;
        // each send then vibrates for 50 ms.
        RuntimeEnvironment.getApplication().getSharedPreferences("acremo2", Context.MODE_PRIVATE)
                .edit().putBoolean("vibACL1", true).commit();
        LoadAC activity = start();
        activity.sendIRCode("38000,342,171");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void htcBelowMSendsCyclesUnscaled() {
        // For this maker below Android M, the pattern reaches the emitter in raw cycles rather
        // than microseconds.
        setDevice("HTC", Build.VERSION_CODES.LOLLIPOP_MR1);
        start().sendIRCode("38000,342,171");
        assertArrayEquals(new int[]{342, 171}, ShadowConsumerIrManager.patterns.get(0));
    }

    @Test
    public void lgeBelowMSendsMicroseconds() {
        setDevice("LGE", Build.VERSION_CODES.KITKAT);
        LoadAC activity = start();
        // The IRBlaster stub calls IRBlasterReady before getIRBlaster returns, so the flag is
        // already set after launch.
        assertTrue(activity.mIR_ready);
        activity.sendIRCode("38000,342,171");
        assertArrayEquals(new int[]{9000, 4500}, ShadowConsumerIrManager.patterns.get(0));
    }

    @Test
    public void utilityReadsNoFileAsNullAndShowsMessageBox() {
        start();
        // An unknown remote file yields null rather than an exception.
        assertNull(Utility.getJSONObjectFromFile("No Such Remote"));
        Utility.showMsgBox("Title", "Message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
    }
}
