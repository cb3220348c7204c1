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

    private String manufacturer;
    private int sdk;

    @Before
    public void clearEmitter() {
        ShadowConsumerIrManager.clear();
        manufacturer = Build.MANUFACTURER;
        sdk = Build.VERSION.SDK_INT;
    }

    @After
    public void restoreDevice() {
        setDevice(manufacturer, sdk);
    }

    private static void setDevice(String maker, int sdkInt) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
    }

    /** Starts the app the way the launcher does, from the manifest's launcher entry. */
    private static LoadAC start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadAC.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoadAC.class, launch).setup().get();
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
        shadowOf(Looper.getMainLooper()).idle();
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.remote-support.example", website.getDataString());

        activity.onOptionsItemSelected(help);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendIRCodeTurnsCyclesIntoMicroseconds() {
        start().sendIRCode("38000,342,171");
        assertEquals(38000, (int) ShadowConsumerIrManager.frequencies.get(0));
        assertArrayEquals(new int[]{9000, 4500}, ShadowConsumerIrManager.patterns.get(0));
    }

    @Test
    public void noEmitterToastsThenFallbackFails() {
        ShadowConsumerIrManager.hasEmitter = false;
        LoadAC activity = start();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Maybe your phone or tablet has not IR emitter"));
        activity.sendIRCode("38000,342,171");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error transmitting IR signal"));
        assertTrue(ShadowConsumerIrManager.patterns.isEmpty());
    }

    @Test
    public void vibratesWhenEnabled() {
        RuntimeEnvironment.getApplication().getSharedPreferences("acremo2", Context.MODE_PRIVATE)
                .edit().putBoolean("vibACL1", true).commit();
        LoadAC activity = start();
        activity.sendIRCode("38000,342,171");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void htcBelowMSendsCyclesUnscaled() {
        setDevice("HTC", Build.VERSION_CODES.LOLLIPOP_MR1);
        start().sendIRCode("38000,342,171");
        assertArrayEquals(new int[]{342, 171}, ShadowConsumerIrManager.patterns.get(0));
    }

    @Test
    public void lgeBelowMSendsMicroseconds() {
        setDevice("LGE", Build.VERSION_CODES.KITKAT);
        LoadAC activity = start();
        assertTrue(activity.mIR_ready);
        activity.sendIRCode("38000,342,171");
        assertArrayEquals(new int[]{9000, 4500}, ShadowConsumerIrManager.patterns.get(0));
    }

    @Test
    public void utilityReadsNoFileAsNull() {
        start();
        assertNull(Utility.getJSONObjectFromFile("No Such Remote"));
    }
}
