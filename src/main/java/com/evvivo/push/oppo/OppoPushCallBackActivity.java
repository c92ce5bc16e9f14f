/*
 * Trampoline activity opened when a push notification is clicked. It copies the click intent's
 * extras into a JSON object and relaunches the app's own main entry with that JSON under both
 * "content" and "key_message". It then finishes itself.
 */
package com.evvivo.push.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoPushCallBackActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("oppopush","PushCallbackActivity oncreate");
		// The implicit MAIN intent is limited to this package, so it targets the app's own
		// activity that handles MAIN with the default category. NEW_TASK is needed because the
		// intent may start a new task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(this.getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = this.getIntent().getExtras();
		if(null != bundle){

			Log.e("oppopush","oppo 收到点击消息 bundle:"+bundle.toString());

			Set<String> set = bundle.keySet();
			JSONObject json = new JSONObject();
			for (String key:set){
				try {
					json.put(key,(String)bundle.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String messageOppo = json.toString();
			Log.e("oppopush","oppo 收到点击消息 Bundle messageOppo"+ messageOppo);
			// JSONObject.toString never returns an empty string, so both extras are set whenever a
			// bundle exists. A bundle with no keys gives "{}".
			if(messageOppo != null && messageOppo.length() != 0){
				intent.putExtra("content", messageOppo);
				intent.putExtra("key_message", messageOppo);
			}
		}else{
			Log.e("oppopush","oppo 收到点击消息 Bundle null");
		}
		this.startActivity(intent);
		// Finishing keeps this trampoline out of the back stack.
		finish();
	}
}
