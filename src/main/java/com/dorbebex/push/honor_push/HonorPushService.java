/*
 * Receives push data messages and token refreshes from the Honor SDK service and forwards each one
 * to the shared bridge. The bridge either delivers it to Flutter or buffers it.
 */
package com.dorbebex.push.honor_push;

import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

/**
 * 注册自定义Service，继承HonorMessageService
 *
 */
public class HonorPushService extends HonorMessageService {

    /**
     * 收到透传消息
     *
     * @param dataMsg 收到的消息内容
     */
    @Override
    public void onMessageReceived(@NonNull HonorPushDataMsg dataMsg) {
        super.onMessageReceived(dataMsg);
        Log.e("onMessageReceived","HonorPush=》 "+dataMsg.toString());
        // Whichever thread calls this, the bridge posts the delivery to the main looper.
        HonorPushBridge.getInstance().sendMessage(dataMsg);
    }

    /**
     * 系统刷新或更换token之后，新的token通过该方法转发给Flutter端
     *
     * @param token 当前的token
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.e("onMessageReceived","onNewToken=》 "+token);
        // A token that arrives before Dart listens is kept as the single pending token.
        HonorPushBridge.getInstance().sendToken(token);
    }
}
