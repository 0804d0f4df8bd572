// Stand-in for the IM kit's private conversation screen, opened by RongIM.startPrivateChat (extras
// EXTRA_TARGET_ID, EXTRA_TITLE). Its views are built in code: the title, the messages sent so far, a text
// field and a send button (tagged "rong_input" and "rong_send"). Needs a manifest entry.
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationActivity extends Activity {

	public static final String EXTRA_TARGET_ID = "targetId";
	public static final String EXTRA_TITLE = "title";

	private String targetId;
	private LinearLayout messageList;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));
		root.addView(title);
		ScrollView scroll = new ScrollView(this);
		messageList = new LinearLayout(this);
		messageList.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(messageList);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		input = new EditText(this);
		input.setTag("rong_input");
		root.addView(input);
		Button send = new Button(this);
		send.setTag("rong_send");
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		root.addView(send);
		setContentView(root);
	}

	private void sendText() {
		String text = input.getText().toString();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Message message = RongIM.getInstance().sendMessage(
				new Message(RongIM.getCurrentUserId(), targetId, new TextMessage(text)));
		if (message == null) {
			return;
		}
		input.setText("");
		TextView item = new TextView(this);
		item.setText(message.getSentStatus() == Message.SentStatus.FAILED ? text + " (发送失败)" : text);
		// Only text sent from this screen is listed; unlike the IM kit's conversation screen, no
		// history is loaded and incoming messages never appear.
		messageList.addView(item);
	}
}
