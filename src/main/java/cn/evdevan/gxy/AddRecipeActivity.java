/*
 * Lets the user pick one drug with a dose and a daily schedule, then hands the choice back to the
 * calling screen as an activity result. On start it reads optional extras. When isChange is "1" it
 * preloads an earlier entry and relabels the cancel control as delete. The drug name comes either
 * from a drug list screen (request code 0) or from a barcode scan (REQUEST_CODE), whose text is
 * posted to a lookup service and parsed with Gson. The spinners and the medicine fields share
 * state: listeners copy each selected entry into medicineQuantity and medicineFrequency, and
 * confirm returns those fields.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;
import cn.evdevan.gxy.bean.ScanBean;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//添加处方
public class AddRecipeActivity extends BaseActivity{

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	private String titles;
	private Class<?> cls;
	@ViewInject(R.id.tv_select_medicine)
	private TextView tv_select_medicine;   //选择用药
	@ViewInject(R.id.sp_medicineQuantity)
	private Spinner sp_medicineQuantity;      //剂量
	@ViewInject(R.id.tv_cancel)
	private TextView tv_cancel;   //取消/删除
	@ViewInject(R.id.sp_medicineFrequency)
	private Spinner sp_medicineFrequency;    //次数
	@ViewInject(R.id.btn_saoma)
	private Button btn_saoma;    //扫码
	private boolean isContinuousScan;
	

	private SVProgressHUD progressbar;
	/**
	 * Request code for the scanner screen, kept apart from 0, which onActivityResult uses for the
	 * drug list.
	 */
	private int REQUEST_CODE = 1;
	private String medicinename="";
	/**
	 * Value paired with the name picked from the drug list; a scan sets it to blank.
	 */
	private String  medicinesubmitvalue="";
	private String isChange ="";    //isChange=1表示从已经添加的数编辑
	private String medicineQuantity="";
	private String medicineFrequency="";
	/**
	 * Spinner entries. initView maps saved strings to these positions and the listeners read them
	 * back by position, so the order must match in both places.
	 */
	private static final String[] medicineQuantityarr = {"0.5粒（片）","1粒（片）","1.5粒（片）","2粒（片）","2.5粒（片）"};
	private static final String[] medicineFrequencyarr = {"早","早晚","早中晚"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.add_recipe);
		// The @ViewInject fields are null until this runs, and the extras block below already
		// writes to tv_cancel and tv_select_medicine.
		ViewUtils.inject(this); //注解的使用
		// No extras means a fresh entry: isChange stays "" and both spinners start at position 0.
		Bundle infobundle = getIntent().getExtras();
		if(infobundle != null){
			String ischange = infobundle.getString("isChange");
			isChange =ischange;
			if(ischange.equals("1")){
				medicinename = infobundle.getString("medicinename");
				medicinesubmitvalue =infobundle.getString("medicinesubmitvalue");
				medicineQuantity = infobundle.getString("medicineQuantity");
				medicineFrequency = infobundle.getString("medicineFrequency");
				tv_cancel.setText("删除");
				if(!TextUtils.isEmpty(medicinename)){
					tv_select_medicine.setText(medicinename);
				}
				
			}
		}
		title.setText("添加药品");
		
		progressbar = new SVProgressHUD(this);
		// initEvent runs first so the listeners are attached before initView sets the adapters and
		// the initial selections.
		initEvent();
		initView();
	}
	private void initEvent() {
		sp_medicineQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes the same array the adapter shows, so the field always holds
				// one of the displayed strings.
				medicineQuantity=	medicineQuantityarr[position];
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		sp_medicineFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				medicineFrequency=medicineFrequencyarr[position];
					
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	/**
	 * Turns saved strings into spinner positions. For example, "早晚" gives freqpos 1 and "1.5粒（片）"
	 * gives quanpos 2. Any unmatched string, including the empty one on a new entry, falls back to
	 * 0.
	 */
	private void initView() {
		int quanpos=0;
		int freqpos = 0;
		if(medicineFrequency.equals("早")){
			freqpos=0;
		}else if(medicineFrequency.equals("早晚")){
			freqpos=1;
		}else if(medicineFrequency.equals("早中晚")){
			freqpos=2;
		}
		if(medicineQuantity.equals("0.5粒（片）")){
			quanpos=0;
		}else if(medicineQuantity.equals("1粒（片）")){
			quanpos=1;
		}else if(medicineQuantity.equals("1.5粒（片）")){
			quanpos=2;
		}else if(medicineQuantity.equals("2粒（片）")){
			quanpos=3;
		}else if(medicineQuantity.equals("2.5粒（片）")){
			quanpos=4;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, medicineQuantityarr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_medicineQuantity.setAdapter(adapter);
		sp_medicineQuantity.setSelection(quanpos);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, medicineFrequencyarr);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_medicineFrequency.setAdapter(adapter1);
		sp_medicineFrequency.setSelection(freqpos);
	}
	@OnClick(R.id.tv_select_medicine)   //选择药品
	private void  tv_select_medicine(View v){
		  Intent intent = new Intent();
		  intent.setClass(getApplicationContext(), MedicineListActivity2.class);  
		  intent.putExtra("isSearch", "1");
		  intent.putExtra("medicineCategoryId", "");
          // Request code 0 sends the picked drug to the first branch of onActivityResult.
          startActivityForResult(intent, 0);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The two checks are independent. Only the request code, 0 or REQUEST_CODE, decides which
    	// branch reads the returned extras.
    	if(resultCode== RESULT_OK){
    		if(requestCode==0){
    			// The drug list returns both name and submit value, and both overwrite any earlier
    			// pick or scan.
    			Bundle bundle = data.getExtras();
    			medicinename= bundle.getString("medicinename");
    			medicinesubmitvalue= bundle.getString("medicinesubmitvalue");
    			tv_select_medicine.setText(medicinename);
    		}
    		
    	}
    	if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			//处理扫描结果（在界面上显示）
    		Bundle extras = data.getExtras();
    		String scanvalue= extras.getString("qr_scan_result");
    		postSacanvalue(scanvalue);
    	}
 
    }
    /**
     * Sends the scanned text as query parameter "bc". The fields and the label change only inside
     * the success callback, so a failed request leaves the current pick as it was.
     */
    private void postSacanvalue(String scanvalue){
    	
    	HttpUtils utils = new HttpUtils();
		RequestParams p= new RequestParams();
		p.addQueryStringParameter("bc", scanvalue);
		utils.send(HttpRequest.HttpMethod.POST,  "http://192.168.1.100:8080/online/querybarcode/findBarCode",p, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String value = responseInfo.result;
			
				System.out.println("scan+++++++"+value);
				
				Gson gson = new Gson();
				ScanBean scanbean;
				// Malformed JSON is treated like a null body: the same failure toast, and no
				// fields are touched.
				try {
					scanbean = gson.fromJson(value, ScanBean.class);
				} catch (JsonParseException e) {
					scanbean = null;
				}
				if(scanbean == null){
					ToastUtil.showToast(getApplicationContext(), "操作失败");
					return;
				}
				String code = scanbean.getCode();
				if(!TextUtils.isEmpty(code)){
					// Only code "0" updates the displayed name. Any other non-empty code is
					// ignored with no toast. The barcode gives no drug code, so an earlier pick's
					// code is dropped with its name.
					if(code.equals("0") && scanbean.getResult() != null){
						String brandName = scanbean.getResult().getBrandName();
						medicinename=brandName;
						medicinesubmitvalue="";
						System.out.println("scan+++++++"+value);
						if(!TextUtils.isEmpty(brandName)){
							tv_select_medicine.setText(brandName);
						}
					}
					
				}else{
					// An empty or missing code counts as failure, unlike a non-empty non-"0" code,
					// which is silently ignored.
					ToastUtil.showToast(getApplicationContext(), "操作失败");
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("scan+++++++"+error.getMessage());
				System.out.println("scan+++++++"+msg);
				ToastUtil.showToast(getApplicationContext(), "操作失败");
			}
		});
    }
    @OnClick(R.id.back_button)
	private void click_back_button(View view){
		this.finish();
	}
    
    @OnClick(R.id.tv_cancel)
  	private void tv_cancel(View view){
    	// Result code 444 tells the caller to delete the entry being edited. The other path
    	// finishes without setResult, so the caller sees RESULT_CANCELED.
    	if(isChange.equals("1")){
    		setResult(444);
			this.finish();
    	}else{
    		 this.finish();
    	}
    }
    
    @OnClick(R.id.tv_confirm)
  	private void tv_confirm(View view){
    	// Only the name is required. The submit value may be blank, for example after a scan.
    	if(TextUtils.isEmpty(medicinename)){
    		ToastUtil.showToast(getApplicationContext(), "请选择药品名称");
    	}else{
    		Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The keys match the ones onCreate reads, so a caller can pass this result back in
			// unchanged to edit the entry.
			bundle.putString("medicinename", medicinename);
			bundle.putString("medicinesubmitvalue", medicinesubmitvalue);
			bundle.putString("medicineQuantity", medicineQuantity);
			bundle.putString("medicineFrequency", medicineFrequency);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			this.finish();
    	}
    }
    
    @OnClick(R.id.btn_saoma)
  	private void click_saoma(View view){
    	// The scanner's text comes back under the "qr_scan_result" extra, read in
    	// onActivityResult.
    	Intent intent = new Intent(AddRecipeActivity.this,
			CaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
    	
    }
		

}
