/*
 * Posts a MessageEvent on the default EventBus, and finds the running process name by matching
 * this process's id in the system's list of running app processes.
 */
package cn.evdevan.gxy.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class UnitUtlis {

	// 同意隐私政策后初始化推送和 IM（App.onMessageEvent 处理）
	public static void unitSDK(Context context) {
		EventBus.getDefault().post(new MessageEvent());
	}

	// 当前进程名
	public static String getCurProcessName(Context context) {
		int pid = Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// null is returned when the service is unavailable, when the list is null, or when no
		// entry has this pid.
		if (am == null) {
			return null;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}
}
