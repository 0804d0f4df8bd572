/*
 * Shows a list of record and information categories and opens the matching screen when a row is
 * tapped. onCreate hides the window title, injects the layout's views, reads an optional patientid
 * extra, then sets LookAdapter on the list and attaches the row click handler. The back button
 * finishes the activity.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.LookAdapter;
import cn.evdevan.gxy.main.look.equi.EquipmentListActivity;
import cn.evdevan.gxy.main.look.history.HistoryDiagnoseActivity;
import cn.evdevan.gxy.main.look.knowlege.KnowlegeMainListActivity;
import cn.evdevan.gxy.main.look.medicine.UseMedicineActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Tab2Activity extends BaseActivity{

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.ll_luntan)
	private LinearLayout ll_luntan;
    @ViewInject(R.id.lv_type)
    private ListView lv_type;
    private SVProgressHUD progressbar;
    /**
     * Starts empty and keeps that value when the activity is started without extras.
     */
    private String patientid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_type_list);
		ViewUtils.inject(this);
        // getExtras returns null when the intent carries no extras, hence the check before reading
        // patientid.
        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            patientid = bundle.getString("patientid");
        }
		title.setText("查看");
        progressbar = new SVProgressHUD(this);
        initView();
        initEvent();
	}

	private void initEvent(){
        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows are matched by position, so this order must follow the row order
                // LookAdapter produces; for example position 3 opens HistoryDiagnoseActivity, and
                // positions above 5 do nothing.
                switch (position){
                    case 0://健康档案
                        Intent intent0 = new Intent();
                        intent0.setClass(getApplicationContext(),SelfCaseActivity.class);
                        startActivity(intent0);
                        break;
                    case 1://血压记录
                        Intent intent1 = new Intent();
                        intent1.setClass(getApplicationContext(),PatientBloodPreHisActivity.class);
                        startActivity(intent1);
                        break;
                    case 2://用药记录
                        Intent intent2 = new Intent();
                        intent2.setClass(getApplicationContext(),UseMedicineActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent();
                        intent3.setClass(getApplicationContext(),HistoryDiagnoseActivity.class);
                        startActivity(intent3);
                        break;
                    case 4://科普宣传
                        Intent intent4 = new Intent();
                        intent4.setClass(getApplicationContext(),KnowlegeMainListActivity.class);
                        startActivity(intent4);
                        break;
                    case 5://设备信息
                        Intent intent5 = new Intent();
                        intent5.setClass(getApplicationContext(),EquipmentListActivity.class);
                        startActivity(intent5);
                        break;


                }
            }
        });
	}

    private void initView(){
        LookAdapter typeAdapter = new LookAdapter(Tab2Activity.this);
        lv_type.setAdapter(typeAdapter);
    }

	
	/**
	 * Bound to the back button by xUtils during injection.
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		finish();
	}

}
