/*
 * A no-UI activity started from a push notification. It builds an ACTION_MAIN intent limited to
 * this package, copies the notification payload into the "content" and "key_message" extras,
 * starts that intent as a new task and finishes itself. When extras are present but "key_message"
 * is missing, every extra is turned into one JSON string, which is used for both extras.
 */
package com.evvivo.vpaiandroid.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("northcam===========","PushCallbackActivity oncreate");

        // The target is found inside this package by ACTION_MAIN plus CATEGORY_DEFAULT;
        // FLAG_ACTIVITY_NEW_TASK is set so that the launch stands apart from this activity, which
        // finishes at once.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both extras are copied first; the branches below may overwrite them.
        intent.putExtra("key_message", getIntent().getSerializableExtra("key_message"));
        intent.putExtra("content", getIntent().getStringExtra("content"));

        Bundle bundle = getIntent().getExtras();
        // This branch handles payloads delivered as loose extras instead of a single "key_message"
        // object.
        if (bundle != null && (getIntent().getSerializableExtra("key_message") == null)){

            Log.e("northcam==========","northcam 收到点击消息 bundle:"+bundle.toString());
            Set<String> keys = bundle.keySet();
            JSONObject json = new JSONObject();
            for(String key:keys){
                try {
                    // A JSONException is caught per key, so a value that cannot be stored skips
                    // only that key and the rest are still collected.
                    json.put(key, bundle.get (key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String messageVico = json.toString();
            Log.e("northcam=============","northcam 收到点击消息 Bundle messageVico"+messageVico);
            if (messageVico != null && messageVico.length()!=0){
                // The same JSON string is stored under both keys, so a receiver reading either one
                // gets the full payload.
                intent.putExtra("content", messageVico);
                intent.putExtra("key_message", messageVico);
            }
            startActivity(intent);
            finish();
            Log.e("northcam=============","northcam 收到点击消息 Bundle messageVico"+messageVico);
            return;
        } else {
            Log.e("northcam===============","northcam bundle == null");
            // When "content" is missing, the serializable "key_message" is stored in its place, so
            // the receiver can still find the payload under "content".
            if (getIntent().getStringExtra("content") == null){
                Log.e("northcam===============","northcam not null");
                intent.putExtra("content", getIntent().getSerializableExtra("key_message"));
                startActivity(intent);
                finish();
            } else {
                Log.e("northcam====================", " null");
                // Here both extras were already copied above, so the intent is started as it is.
                startActivity(intent);
                finish();
            }
            return;
        }
    }
}
