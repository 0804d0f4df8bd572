/*
 * Sets up a conversation-list screen whose title comes from the "type" query parameter of the
 * launching intent's data URI; the back button finishes the activity.
 */
package cn.evdevan.gxy;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SubConversationListActivtiy extends FragmentActivity {
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.subconversationlist);
        ViewUtils.inject(this);


        // Has to run after ViewUtils.inject, since it writes to the injected title view.
        getActionBarTitle();
    }

    private void getActionBarTitle() {

        // Expects the intent to carry a data URI; a type of group, private, discussion or system
        // picks a matching title, and any other value, including none, gets the generic list
        // title.
        Uri uri = getIntent().getData();
        String type = uri.getQueryParameter("type");

        if ("group".equals(type)) {
            title.setText("群组");
        } else if ("private".equals(type)) {
            title.setText("单聊");
        } else if ("discussion".equals(type)) {
            title.setText("讨论组");
        } else if ("system".equals(type)) {
            title.setText("系统会话");
        } else {
            title.setText("会话列表");
        }
    }

    @OnClick({R.id.back_button})
    private void click_back_button(View view) {
        finish();
    }
}
