/*
 * Shows the upload screen from the tab3 layout with a title and a back button that finishes it;
 * nothing is loaded here.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Tab3Activity extends BaseActivity {

    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    private SVProgressHUD progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab3);
        // Injection must follow setContentView so the title field exists when its text is set
        // below.
        ViewUtils.inject(this);
        progressbar = new SVProgressHUD(this);
        title.setText("上传资料");
    }

    @OnClick(R.id.back_button)
    private void click_back_button(View view) {
        finish();
    }
}
