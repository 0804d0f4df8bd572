/*
 * Screen that sets its title from a string and closes itself when the back button is tapped;
 * nothing else on it is wired up.
 */
package cn.evdevan.gxy.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Tab3Activity extends BaseActivity {
    @ViewInject(R.id.back_button)
    private ImageView back_button;

    @ViewInject(R.id.titleText)
    private TextView title;

    private SVProgressHUD progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tab3);
        // Must follow setContentView, because the injected fields are looked up in the inflated
        // layout; title would still be null here otherwise.
        ViewUtils.inject(this);
        progressbar = new SVProgressHUD(this);
        title.setText("上传资料");


    }

    @OnClick(R.id.back_button)
    private void click_back_button(View v){
        finish();
    }

}
