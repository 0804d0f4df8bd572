// Stand-in for com.mibeto.huichao.addresspickerlibrary.InitAreaTask: loads the area data shipped with it
// (assets/addresspicker_area.json: provinces, their cities and the cities' counties) into the given list,
// showing a loading dialog meanwhile, and tells its onLoadingAddressListener once the list is filled.
package com.mibeto.huichao.addresspickerlibrary;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mibeto.huichao.addresspickerlibrary.address.City;
import com.mibeto.huichao.addresspickerlibrary.address.County;
import com.mibeto.huichao.addresspickerlibrary.address.Province;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class InitAreaTask extends AsyncTask<Integer, Integer, Boolean> {

	private static final String AREA_FILE = "addresspicker_area.json";

	private final Context mContext;
	private final ArrayList<Province> provinces;
	private final ArrayList<Province> loaded = new ArrayList<Province>();
	private Dialog progressDialog;
	private onLoadingAddressListener onLoadingAddressListener;

	public InitAreaTask(Context context, ArrayList<Province> provinces) {
		this.mContext = context;
		this.provinces = provinces;
	}

	public void setOnLoadingAddressListener(onLoadingAddressListener listener) {
		this.onLoadingAddressListener = listener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new Dialog(mContext, R.style.loading_dialog);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.setCancelable(false);
		ImageView img = (ImageView) progressDialog.findViewById(R.id.img);
		// R.anim's ids can't be kept (aapt gives type id 1 to attr), so the animation is looked up by name
		int anim = mContext.getResources().getIdentifier("loading_animation", "anim", mContext.getPackageName());
		img.startAnimation(AnimationUtils.loadAnimation(mContext, anim));
		progressDialog.show();
		if (onLoadingAddressListener != null) {
			onLoadingAddressListener.onLoading();
		}
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		try {
			InputStream in = mContext.getAssets().open(AREA_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray provinceArray = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < provinceArray.length(); i++) {
				JSONObject p = provinceArray.getJSONObject(i);
				Province province = new Province(p.getString("name"));
				JSONArray cityArray = p.getJSONArray("cities");
				for (int j = 0; j < cityArray.length(); j++) {
					JSONObject c = cityArray.getJSONObject(j);
					City city = new City(c.getString("name"));
					JSONArray countyArray = c.getJSONArray("counties");
					for (int k = 0; k < countyArray.length(); k++) {
						city.getCounties().add(new County(countyArray.getString(k)));
					}
					province.getCities().add(city);
				}
				loaded.add(province);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (!result) {
			return;
		}
		provinces.clear();
		provinces.addAll(loaded);
		if (onLoadingAddressListener != null) {
			onLoadingAddressListener.onLoadFinished();
		}
	}

	public interface onLoadingAddressListener {

		void onLoading();

		void onLoadFinished();
	}
}
