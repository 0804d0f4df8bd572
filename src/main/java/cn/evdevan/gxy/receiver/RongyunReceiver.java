/*
 * Receives Rong Cloud push callbacks. Clicking a notification reconnects the IM client using a
 * token saved in shared preferences, while the arrival of a notification does nothing. Both
 * callbacks return false.
 */
package cn.evdevan.gxy.receiver;

import android.content.Context;

import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.UnitUtlis;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 融云推送接收器
 */
public class RongyunReceiver extends PushMessageReceiver {

    private static final String TAG = "RongyunReceiver";

    /**
     * 推送通知被打开了之后
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        connect(context);
        return false;
    }

    /**
     * 推送通知接收到之后
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        return false;
    }

    /**
     * 用保存的token连接融云
     */
    private void connect(Context context){
        String token = SPUtil.getStringValue(context.getApplicationContext(), "rongyun_token");
        //只在主进程中连接
        String appPackageName = context.getApplicationInfo().packageName;
        String curPackageName = UnitUtlis.getCurProcessName(context.getApplicationContext());
        // The connect runs only when the current process name equals the app package name, meaning
        // the main process. A receiver invoked in any other process of the app skips it.
        if (appPackageName.equals(curPackageName)) {
            // All three callback methods are empty, so a bad token, success or error is neither
            // logged nor acted on.
            RongIM.connect(token,new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {}

                @Override
                public void onSuccess(String s) {}

                @Override
                public void onError(RongIMClient.ErrorCode e) {}
            });
        }
    }
}
