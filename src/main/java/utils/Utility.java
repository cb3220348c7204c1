/*
 * Reads text assets from the accodes folder through LoadAC's context, parses them into JSON, and
 * shows a plain alert on that same context. getJSONObjectFromFile builds on getJSONStringFromFile,
 * and both report failure by returning null instead of throwing.
 */
package utils;

import android.app.AlertDialog;
import android.util.Log;

import com.velmevio.carrierremotecontrol.LoadAC;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    public static String getJSONStringFromFile(String file) {


        try {
            // Spaces become underscores, so "Room Unit" opens accodes/Room_Unit.
            String fileName = file.replace(" ", "_");
            InputStream is = LoadAC.getContext().getAssets().open("accodes/" + fileName);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            // readLine drops line breaks, so the lines are joined with nothing between them.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            bufferedReader.close();

            is.close();


            return stringBuilder.toString();
        } catch (Exception e) {
            Log.e("Error reading file.", "Error reading file, check  format" + file);
            e.printStackTrace();
            // Any read failure, including a missing asset, ends here as null.
            return null;
        }
    }


    public static JSONObject getJSONObjectFromFile(String file) {
        try {
            String json = getJSONStringFromFile(file);
            // the file could not be read
            if (json == null) {
                return null;
            }
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON also gives null, so callers can't tell it apart from an unreadable
            // file.
            return null;
        }
    }

    public static void showMsgBox(String title, String msg) {
        // The dialog is built and shown at once, with a title and message but no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoadAC.getContext());
        builder.setTitle(title);
        builder.setMessage(msg);
        AlertDialog alert = builder.create();
        alert.show();
    }



}
