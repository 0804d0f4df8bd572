/*
 * Shows a selectable equipment list: tapping the first row opens MyEquipmentActivity, and the back
 * button closes the screen.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.main.look.equi.EquipmentAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class EquipmentListActivityOld extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.lv_type)
	private ListView lv_type;
	private EquipmentAdapter pictypeAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, after which window features can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipment_list);
		// Binds the @ViewInject fields and @OnClick methods such as click_back_button; it runs
		// after setContentView so the ids resolve in the inflated layout.
		ViewUtils.inject(this);
		title.setText("选择血压计");
		initView();
		initEvent();
	}
	
	private void initEvent() {
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long itemId) {
				// Positions other than 0 are ignored, so any row after the first does nothing when
				// tapped.
				if(position ==0 ){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MyEquipmentActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void initView(){
		
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		this.finish();
	}
}
