/*
 * Sends a user's consultation info to the server as one asynchronous POST and reports failures
 * with a toast. The token stored in preferences is read first and sent with uid, doc and a fixed
 * type in the query string, while info goes in the form-encoded body. The callback decodes a JSON
 * reply into CommonC and treats code "0" as success, which shows nothing.
 */
package cn.evdevan.gxy.service;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class NetWorkingService {

	private static final String TAG = "NetWorkingService";
	
	/**
	 * 传递本地数据到服务器上
	 * @param activity
	 */
	public static void saveFreeCounsel(final Activity activity,String uid,String doc,String info) {
		HttpUtils http = new HttpUtils(); 
		RequestParams params = new RequestParams();
		String url = "http://203.0.113.10:8080/online/hyp/saveFreeInfo";
		final String token = SPUtil.getStringValue(activity.getApplicationContext(), "token");
		params.addQueryStringParameter("uid",uid);
		params.addQueryStringParameter("doc", doc);
		params.addQueryStringParameter("type", "2");
		params.addBodyParameter("info", info);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", token);
		// send returns at once; the result arrives later through one of the two callbacks, which
		// use only the activity's application context.
		http.send(HttpRequest.HttpMethod.POST,url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String result) {
				Log.i(TAG, "获取结果是**************************************result="+result);
				Toast.makeText(activity.getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i(TAG, "获取结果是**************************************result="+result);
				// An empty or malformed reply is only logged, with no toast.
				if (!TextUtils.isEmpty(result)) {
					if (JsonUtils.isGoodJson(result)) {
						CommonC commonc = new Gson().fromJson(result, CommonC.class);
						String des = commonc.getDescription();
						// Any code other than "0" shows the server's description, or the generic
						// failure text when that is empty.
						if (!"0".equals(commonc.getCode())) {
							Toast.makeText(activity.getApplicationContext(), TextUtils.isEmpty(des) ? "保存失败" : des, Toast.LENGTH_SHORT).show();
						}
					}	
				}			
			}
		});
	}
}
