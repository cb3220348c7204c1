/*
 * Presents an air-conditioner remote screen that looks up named IR codes in a JSON remote and
 * transmits them through one of several device IR back ends. onCreate reads the saved remote name
 * from the "acremo2" preferences, loads that remote's JSON object, and picks a transmitter from
 * the manufacturer and API level. sendIRCode later repeats the same manufacturer and API checks,
 * so each send goes to the back end that onCreate prepared. Buttons either pass a view tag
 * straight to the remote or step one of four counters (mode, fan, temperature, swing) to choose
 * the code name. The options menu lists remotes from the accodes assets; picking one reloads the
 * remote and stores its name.
 */
package com.velmevio.carrierremotecontrol;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.ConsumerIrManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;

import org.json.JSONObject;

import java.lang.reflect.Method;

import utils.Utility;

@SuppressWarnings("deprecation")
public class LoadAC extends AppCompatActivity {

    /**
     * Group id shared by every remote entry, so onOptionsItemSelected can tell them from the
     * inflated menu items and the submenu can make them one exclusive checkable group.
     */
    private static final int REMOTES_MENU_GROUP = 1;
    /**
     * Set to the activity in onCreate and returned by getContext; it stays null until the first
     * onCreate runs and then holds the most recently created instance.
     */
    private static Context mContext;
    /**
     * The loaded remote, mapping a code name such as "Cool" or "Fan Low" to a comma string. It
     * stays null if the first load fails; every lookup then throws, and onClick or SendIRFunction
     * catches it.
     */
    JSONObject currentRemote = null;
    String savedRemote;
    String defaultRemote;
    ConsumerIrManager IR;
    ConsumerIrManagerCompat mCIR;
    int currentapiVersion;
    TextView textMode;
    TextView textFan;
    TextView textTemp;
    Object irService;
    String manufacturer;
    SharedPreferences preferences;
    String release;
    /**
     * Position in the five-step mode cycle; 0 means no mode chosen yet, and Mode resets it to 0
     * after Auto.
     */
    public int counterMode = 0;
    public int counterFan = 0;
    /**
     * Starts one below the lowest setting of 18, so the first TempUp lands on 18.
     */
    public int counterTemp = 17;
    public int counterSwing = 0;
    public boolean lockM = false;
    /**
     * Set from ConsumerIrManager only on the API 19+ path; on HTC or LGE before Android M, and on
     * older devices, it stays false.
     */
    public boolean hasIrEmitter = false;
    /**
     * When true, durations are converted from carrier cycle counts before
     * ConsumerIrManager.transmit; it is set only on release 4.4.3, 4.4.4 or Lollipop and later.
     */
    boolean scaleTimings = false;
    boolean IRlge = false;
    private IRBlaster mIR;
    boolean mIR_ready = false;
    /**
     * Callback given to the LG IRBlaster SDK; only the ready notification does anything, and it
     * sets mIR_ready.
     */
    public IRBlasterCallback mIrBlasterReadyCallback = new IRBlasterCallback() {
        @Override
        public void learnIRCompleted(int etime) { }

        @Override
        public void newDeviceId(int deviceid) { }

        @Override
        public void IRBlasterReady() {
            Log.d("IR", "IRBlaster is really ready");
            mIR_ready = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ac_ui);
        // The same "acremo2" file and "SavedRemoteAC1" key are written by onOptionsItemSelected,
        // so the remote chosen last is restored here.
        preferences = getSharedPreferences("acremo2", Context.MODE_PRIVATE);

            // The default is the spaced form, like the names saved from the menu.
            savedRemote = preferences.getString("SavedRemoteAC1", "Carrier ACM1");
            mContext = this;

            // On failure the stack trace is printed, currentRemote stays null and the title is not
            // changed.
            loadCurrentRemote(savedRemote);

        textMode = findViewById(R.id.textView1);
        textFan = findViewById(R.id.textView2);
        textTemp = findViewById(R.id.textView3);
        textMode.setTextColor(Color.RED);
        textMode.setText("A/C OFF");

            currentapiVersion = Build.VERSION.SDK_INT;
            manufacturer = Build.MANUFACTURER;
            // The branch order here matches sendIRCode. HTC before Android M uses the compat
            // wrapper, and LGE before M uses the LG SDK. Everything else uses ConsumerIrManager on
            // API 19+; below that nothing is set up, which leaves sendIRCode to the reflection
            // fallback.
            if ("HTC".equals(manufacturer) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    mCIR = ConsumerIrManagerCompat.createInstance(getApplicationContext());
                    mCIR.start();
                } catch (Exception ex) {
                    Log.e("IR", "Error HTC IR API 19.");
                }
            } else if (manufacturer.equalsIgnoreCase("LGE") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mIR = null;
                if (IRBlaster.isSdkSupported(this))
                    mIR = IRBlaster.getIRBlaster(this, mIrBlasterReadyCallback);
                if (mIR == null) {
                    Log.e("IR", "No IR Blaster in this device");
                    // Leaves mIR null and ends onCreate early; the text views were already bound
                    // above, so only IR setup is cut short.
                    return;
                }
            } else{
                if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {

                    IR = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);
                    // If there is no emitter, hasIrEmitter stays false and sendIRCode skips this API
                    // and falls through to the reflection path.
                    hasIrEmitter = IR.hasIrEmitter();
                    if (!hasIrEmitter) {
                        Toast.makeText(getApplicationContext(),
                                "API: " + currentapiVersion + ", O.S: Android 4.4.2 or higher.\nMaybe your phone or tablet has not IR emitter." +
                                        "You can send us email for support or visit the website for support.", Toast.LENGTH_SHORT).show();
                    }
                    release = Build.VERSION.RELEASE;
                    // From 4.4.3 on, ConsumerIrManager.transmit takes durations in microseconds,
                    // while the stored codes hold carrier cycle counts, so these releases get the
                    // conversion in sendIRCode.
                    if (release.equals("4.4.3") || release.equals("4.4.4") || currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        scaleTimings = true;
                    }
                }
            }

    }

    private void loadAllRemotes(SubMenu menu) {
        try {
            // Each asset name under accodes becomes one menu entry; its item id and order are its
            // index in the listing.
            String[] filelist = getAssets().list("accodes");
            for (int cnt = 0; cnt < filelist.length; cnt++) {
                // Underscores become spaces, so the title matches the spaced name that
                // onOptionsItemSelected saves and passes to loadCurrentRemote; the entry equal to
                // defaultRemote starts checked.
                String displaystr = filelist[cnt].replace("_", " ");
                MenuItem remoteItem = menu.add(REMOTES_MENU_GROUP, cnt, cnt, displaystr);
                if (displaystr.equals(defaultRemote))
                    remoteItem.setChecked(true);
            }
        } catch (Exception ex) {
            // Any failure, such as an unreadable asset folder, leaves the submenu with whatever
            // entries were added before it.
            ex.printStackTrace();
        }

    }

    private void loadCurrentRemote(String fileName) {
            try {
                // The file must hold a top-level key equal to its own name, whose value is the
                // remote. The title and defaultRemote change only if that lookup succeeds, so a
                // failed load keeps the previous remote active.
                currentRemote = Utility.getJSONObjectFromFile(fileName).getJSONObject(fileName);
                this.setTitle(fileName);
                defaultRemote = fileName;
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Generic button handler: the view's tag is both the label shown and the key looked up in
     * currentRemote. A missing key or malformed code is caught after the label has already
     * changed; a view with no tag throws before the label changes.
     */
    public void onClick(View view) {
            try {
                String key = view.getTag().toString();
                textMode.setTextColor(Color.RED);
                textMode.setText(key);
                sendIRCode(currentRemote.getString(key));
            } catch (Exception e) {
                e.printStackTrace();
            }

    }
    /**
     * Each mode wrapper sends the code stored under its mode name in the loaded remote.
     */
    public void SendIRModeCool() { SendIRFunction("Cool");}
    public void SendIRModeDry() {
        SendIRFunction("Dry");
    }
    public void SendIRModeHeat() {
        SendIRFunction("Heat");
    }
    public void SendIRModeFan() {
        SendIRFunction("Fan");
    }
    public void SendIRModeAuto() {
        SendIRFunction("Auto");
    }

    /**
     * Each press advances one step: 1 Cool, 2 Dry, 3 Fan, 4 Heat, 5 Auto. The counter then returns
     * to 0, so the sixth press gives Cool again. Only one branch can match per press, because the
     * reset happens inside the last one.
     */
    public void Mode(View v){
                    counterMode +=1;
                    if (counterMode == 1)
                    {
                        SendIRModeCool();
                        textMode.setTextColor(Color.parseColor("#00FFDD"));
                        textMode.setText("Mode Cool");
                    }
                    if (counterMode == 2)
                    {
                        SendIRModeDry();
                        textMode.setTextColor(Color.parseColor("#00FFDD"));
                        textMode.setText("Mode Dry");
                    }
                    if (counterMode == 3)
                    {
                        SendIRModeFan();
                        textMode.setTextColor(Color.WHITE);
                        textMode.setText("Mode Fan");
                    }
                    if (counterMode == 4)
                    {
                        SendIRModeHeat();
                        textMode.setTextColor(Color.RED);
                        textMode.setText("Mode Heat");
                    }
                    if (counterMode == 5)
                    {
                        SendIRModeAuto();
                        textMode.setTextColor(Color.WHITE);
                        textMode.setText("Mode Auto");
                        counterMode =0;
                    }
    }

    /**
     * Same cycling as Mode with four steps: Low, Medium, High, then Auto, which resets the counter
     * to 0. Each press also sets the temperature label to "Temp 24", while counterTemp keeps its
     * value.
     */
    public void Fan (View f){
        textTemp.setText("Temp 24");
            counterFan+=1;
                if (counterFan==1){
                    SendIRFanLow();
                    textFan.setText("Fan low");
                }
                if (counterFan==2){
                    SendIRFanMedium();
                    textFan.setText("Fan medium");
                }
                if (counterFan==3){
                    SendIRFanHigh();
                    textFan.setText("Fan high");
                }
                if (counterFan==4){
                    SendIRFanAuto();
                    textFan.setText("Fan auto");
                    counterFan=0;
                }
    }

    public void SendIRFanLow() {
        SendIRFunction("Fan Low");
    }
    public void SendIRFanMedium() {
        SendIRFunction("Fan Medium");
    }
    public void SendIRFanHigh() {
        SendIRFunction("Fan High");
    }
    public void SendIRFanAuto() {
        SendIRFunction("Fan Auto");
    }

    /**
     * Sends "Cool Temp N" for N from 18 to 30 and colours the label by band: cyan up to 24, white
     * from 25 to 27, red from 28 to 30. The fan label is set to "Fan auto" while counterFan keeps
     * its value.
     */
    public void TempUp (View t){
        textFan.setText("Fan auto");
        counterTemp+=1;
        if (counterTemp == 18){
            SendIRFunction("Cool Temp 18");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 18");
        }
        if (counterTemp == 19){
            SendIRFunction("Cool Temp 19");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 19");
        }
        if (counterTemp == 20){
            SendIRFunction("Cool Temp 20");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 20");
        }
        if (counterTemp == 21){
            SendIRFunction("Cool Temp 21");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 21");
        }
        if (counterTemp == 22){
            SendIRFunction("Cool Temp 22");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 22");
        }
        if (counterTemp == 23){
            SendIRFunction("Cool Temp 23");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 23");
        }
        if (counterTemp == 24) {
            SendIRFunction("Cool Temp 24");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 24");
        }
        if (counterTemp == 25) {
            SendIRFunction("Cool Temp 25");
            textTemp.setTextColor(Color.WHITE);
            textTemp.setText("Temp 25");
        }
        if (counterTemp == 26) {
            SendIRFunction("Cool Temp 26");
            textTemp.setTextColor(Color.WHITE);
            textTemp.setText("Temp 26");
        }
        if (counterTemp == 27) {
            SendIRFunction("Cool Temp 27");
            textTemp.setTextColor(Color.WHITE);
            textTemp.setText("Temp 27");
        }
        if (counterTemp == 28){
            SendIRFunction("Cool Temp 28");
            textTemp.setTextColor(Color.RED);
            textTemp.setText("Temp 28");
        }
        if (counterTemp == 29){
            SendIRFunction("Cool Temp 29");
            textTemp.setTextColor(Color.RED);
            textTemp.setText("Temp 29");
        }
        if (counterTemp == 30){
            SendIRFunction("Cool Temp 30");
            textTemp.setTextColor(Color.RED);
            textTemp.setText("Temp 30");
        }
        // At 30 a press makes the counter 31; no branch matches, so nothing is sent, and the clamp
        // puts it back to 30. Repeated presses at the top therefore stay silent.
        if (counterTemp>=31){
            counterTemp =30;
        }
    }

    /**
     * Mirror of TempUp, except that the clamp comes before the sends rather than after them.
     */
    public void TempDown (View d){
        textFan.setText("Fan auto");
        counterTemp-=1;
        // Clamping before the checks means a press at 18 gives 17, which becomes 18 and sends
        // "Cool Temp 18" again. The first press from the initial 17 gives 16 and does the same.
        // TempUp, by contrast, sends nothing at its limit.
        if (counterTemp <= 17){
            counterTemp =18;
        }
        if (counterTemp == 18){
            SendIRFunction("Cool Temp 18");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 18");
        }
        if (counterTemp == 19){
            SendIRFunction("Cool Temp 19");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 19");
        }
        if (counterTemp == 20){
            SendIRFunction("Cool Temp 20");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 20");
        }
        if (counterTemp == 21){
            SendIRFunction("Cool Temp 21");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 21");
        }
        if (counterTemp == 22){
            SendIRFunction("Cool Temp 22");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 22");
        }
        if (counterTemp == 23){
            SendIRFunction("Cool Temp 23");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 23");
        }
        if (counterTemp == 24) {
            SendIRFunction("Cool Temp 24");
            textTemp.setTextColor(Color.parseColor("#00FFDD"));
            textTemp.setText("Temp 24");
        }
        if (counterTemp == 25) {
            SendIRFunction("Cool Temp 25");
            textTemp.setTextColor(Color.WHITE);
            textTemp.setText("Temp 25");
        }
        if (counterTemp == 26) {
            SendIRFunction("Cool Temp 26");
            textTemp.setTextColor(Color.WHITE);
            textTemp.setText("Temp 26");
        }
        if (counterTemp == 27) {
            SendIRFunction("Cool Temp 27");
            textTemp.setTextColor(Color.WHITE);
            textTemp.setText("Temp 27");
        }
        if (counterTemp == 28){
            SendIRFunction("Cool Temp 28");
            textTemp.setTextColor(Color.RED);
            textTemp.setText("Temp 28");
        }
        if (counterTemp == 29){
            SendIRFunction("Cool Temp 29");
            textTemp.setTextColor(Color.RED);
            textTemp.setText("Temp 29");
        }
        if (counterTemp == 30){
            SendIRFunction("Cool Temp 30");
            textTemp.setTextColor(Color.RED);
            textTemp.setText("Temp 30");
        }
    }

    /**
     * Alternates between the "Swing 1" and "Swing 2" codes, resetting after the second so the
     * third press sends Swing 1 again.
     */
    public void Swing (View s){
        counterSwing+=1;
        if (counterSwing ==1){
            SendIRFunction("Swing 1");
        }
        if (counterSwing ==2){
            SendIRFunction("Swing 2");
            counterSwing =0;
        }
    }


    /**
     * Looks up a named code in the loaded remote and sends it. A null remote, missing name or bad
     * code string is caught here and only printed, so nothing is sent and no message is shown.
     */
    public void SendIRFunction(String function) {
            try {
                sendIRCode(currentRemote.getString(function));
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Expects "frequency,d1,d2,..." with decimal integers. A non-numeric part throws
     * NumberFormatException out of this method, which both callers in this class catch.
     */
    public void sendIRCode(String IRcode) {

        // Vibration is opt-in through the "vibACL1" preference and gives a 50 ms pulse before each
        // send.
        if (preferences.getBoolean("vibACL1", false)) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(50);
        }
        String[] pattern = IRcode.split(",");
        int frequency = Integer.parseInt(pattern[0]);
        // convpattern holds every value after the frequency; for "38000,38,38" it is {38, 38}.
        int[] convpattern = new int[pattern.length - 1];
        for (int i = 0; i < pattern.length - 1; i++) {
            convpattern[i] = Integer.parseInt(pattern[i + 1]);
        }

        // Same condition as in onCreate, so mCIR is the instance created and started there.
        if ("HTC".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            try {
                mCIR.transmit(frequency, convpattern);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(" IR ", "Error HTC IR transmitting.");
                Toast.makeText(getApplicationContext(), "Error HTC IR transmitting.Your HTC has IR blaster ?", Toast.LENGTH_SHORT).show();
            }

        } else if (manufacturer.equalsIgnoreCase("lge") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            try {
                // The LG SDK always gets microseconds. With frequency 38000, a count of 38 becomes
                // 1000000 * 38 / 38000 = 1000, and the int cast truncates any fraction.
                for (int i = 0; i < pattern.length - 1; i++) {
                    convpattern[i] = (int) (1000000f * convpattern[i] / frequency);
                }
                mIR.sendIRPattern(frequency, convpattern);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(" IR ", "Error LGE IR transmitting.");
                Toast.makeText(getApplicationContext(), "Error LG IR transmitting... Visit the support website or send us email.", Toast.LENGTH_SHORT).show();
            }

        } else if (currentapiVersion >= Build.VERSION_CODES.KITKAT && hasIrEmitter) {

            try {

                // Convert carrier cycle counts to microseconds
                if (scaleTimings) {
                    for (int i = 0; i < pattern.length - 1; i++) {
                        convpattern[i] = (int) (1000000f * convpattern[i] / frequency);
                    }
                }
                IR.transmit(frequency, convpattern);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(" IR ", "Error transmitting.");
                Toast.makeText(getApplicationContext(), "Error transmitting.", Toast.LENGTH_LONG).show();

            }
        } else {
            // Fall back to the hidden "irda" service via reflection
            try {
                // The whole original string, frequency included, is passed to write_irsend without
                // parsing. If the service or method is absent, the resulting exception is caught
                // and a toast is shown.
                irService = getSystemService("irda");
                Method sendirMethod = irService.getClass().getMethod("write_irsend", String.class);
                sendirMethod.invoke(irService, IRcode);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Samsung IR ", "Error IR transmitting...");
                Toast.makeText(getApplicationContext(), "Error transmitting IR signal... Visit the support website or send us email for support.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The remotes go in a submenu rebuilt from the assets each time the menu is created, and
        // the items from acmenuold are inflated after it.
        SubMenu sub = menu.addSubMenu(R.string.action_acload);
        loadAllRemotes(sub);
        // Exclusive checkable group, so checking one remote unchecks the others.
        sub.setGroupCheckable(REMOTES_MENU_GROUP, true, true);
        getMenuInflater().inflate(R.menu.acmenuold, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Remote entries are recognized by group rather than by id, because their ids are asset
        // indexes, not resource ids.
        if (item.getGroupId() == REMOTES_MENU_GROUP) {
            item.setChecked(true);
            // The title is the spaced name. It is saved even if loading fails, so the next
            // onCreate tries the same name again.
            loadCurrentRemote(item.getTitle().toString());
                preferences = getSharedPreferences("acremo2", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("SavedRemoteAC1", item.getTitle().toString());
            // commit writes synchronously, so the choice is stored before the handler returns.
            editor.commit();
            return true;
        }

        switch (item.getItemId()) {

            case R.id.action_acload_setup:
                Toast.makeText(getApplicationContext(), "Press the Load A/C and choose your A/C from the list.You can try also the A/C IR Scanners.Send us email for support.", Toast.LENGTH_LONG).show();
                return true;
            case R.id.help:
                // The help dialog's YES opens the support page in a browser and catches the case
                // where no activity can handle the view intent; NO just cancels the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("HELP");
                builder.setMessage("If you want to change the brand, device, press the menu button , then choose Load A/C and your A/C from the list.Press No to go back or press YES to go to support website.Thank you.");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.remote-support.example")));
                        } catch (ActivityNotFoundException anfe) {

                            Toast.makeText(getApplicationContext(), "No web browser found to open the support website.", Toast.LENGTH_LONG).show();

                        }
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            default:
                // Items not handled above go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static access to the activity stored in onCreate; it is null before any instance is created.
     */
    public static Context getContext() {
        return mContext;
    }

}
