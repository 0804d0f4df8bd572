/*
 * Handles JPush broadcast intents: it reads the message text and a JSON extra from the intent
 * extras, logs them, then dispatches on the intent action. The extra's "extr_msg" code is parsed
 * once up front and shared by the later branches. If the extra is missing or unparsable, the code
 * stays empty and matches no branch. For a received custom message it only inspects the code. For
 * an opened notification the code picks which screen, if any, is launched.
 */
package cn.evdevan.gxy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.evdevan.gxy.JianKangBaogaoActivity;
import cn.evdevan.gxy.PatientBloodPreHisActivity;
import cn.evdevan.gxy.main.home.docSign.MyDoctorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "JPushBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String content = bundle.getString("cn.jpush.android.MESSAGE");
		String extra = bundle.getString("cn.jpush.android.EXTRA");
		Log.i(TAG, "************************收到了自定义消息@@消息内容是:" + content);
		Log.i(TAG, "************************收到了自定义消息@@消息extra是:" + extra);

		Log.i(TAG, "************************接收到消息intent=" + intent.getAction());
		// Starts as "" so the equals checks below never run on null when the extra is absent or
		// the field cannot be read.
		String extr_msg = "";

		if (!TextUtils.isEmpty(extra)) {
			try {
				JSONObject json = new JSONObject(extra);
				// getString throws JSONException when the key is missing or the text is not JSON;
				// the catch swallows it and leaves extr_msg empty.
				extr_msg = json.getString("extr_msg");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			// 极光注册成功回调
			Log.i(TAG, "************************注册成功回调=" + intent.getAction());
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

			if (extr_msg.equals("10")) {

				if (!TextUtils.isEmpty(extra)) {
					try {
						JSONObject json = new JSONObject(extra);
						json.getString("msg_info");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if (extr_msg.equals("11")) {
				Log.i(TAG, "************************判断是  拒绝  呼叫 推送");

			}

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			// 收到通知时不做处理
		}
		
		else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

			Log.i(TAG, "************************进入打开判断");

		
			// For example, an extra of {"extr_msg":"19"} opens MyDoctorActivity, while "6" or "7"
			// deliberately opens nothing, and any unlisted code falls through with no action.
			if(extr_msg.equals("19")||extr_msg.equals("20") ){
				//跳转到我的医生页
				
				Intent intent1 = new Intent();
				// A receiver's context is not an Activity, so NEW_TASK is required for
				// startActivity to succeed from here.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.setClass(context.getApplicationContext(), MyDoctorActivity.class);
				context.startActivity(intent1);
				
				
			}else if(extr_msg.equals("8")){
				
				//跳转到血压记录
				
				Intent intent1 = new Intent();
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.setClass(context.getApplicationContext(), PatientBloodPreHisActivity.class);
				context.startActivity(intent1);
				
				
			}else if(extr_msg.equals("6")||extr_msg.equals("7")){
				
				//不跳转
				
			}
			else if(extr_msg.equals("24")){
				
				
				//跳转到体检报告
				Intent intent1 = new Intent();
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.setClass(context.getApplicationContext(), JianKangBaogaoActivity.class);
				context.startActivity(intent1);
				
				
				
			}

		} else {
			// Any action not matched above only produces a debug log.
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
}
