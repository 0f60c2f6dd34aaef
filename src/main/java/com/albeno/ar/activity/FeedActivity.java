/*
 * Collects feedback text and a contact, which may be empty, and sends them. Text that is empty
 * after trimming is refused with a toast. Otherwise the send button is disabled for the request
 * and re-enabled in end; success toasts and closes the screen, while error shows the message.
 */
package com.albeno.ar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.albeno.ar.frag.data.HSDataSource;
import com.albeno.ar.util.Empty;
import com.albeno.ar.util.Netback;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.R;

/**
 * Feedback screen: sends the text and a contact through HSDataSource.feedback, then closes.
 */
public class FeedActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentEdit, contactEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feed);
		contentEdit = (EditText) findViewById(R.id.et_feed_content);
		contactEdit = (EditText) findViewById(R.id.et_feed_contact);
		findViewById(R.id.btn_feed_return).setOnClickListener(this);
		findViewById(R.id.btn_feed_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other click is the send button, the only other view given this listener.
		if (v.getId() == R.id.btn_feed_return) {
			finish();
			return;
		}
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ISARTipsUtil.showShortToast(this, R.string.feed_empty);
			return;
		}
		// Stays disabled until end runs, so a second tap cannot send again meanwhile.
		v.setEnabled(false);
		HSDataSource.getInstance(getApplication()).feedback(contactEdit.getText().toString().trim(), content, new Netback<Empty>() {
			@Override
			public void success(Empty empty) {
				ISARTipsUtil.showShortToast(FeedActivity.this, R.string.feed_success);
				finish();
			}

			@Override
			public void error(String msg) {
				ISARTipsUtil.showShortToast(FeedActivity.this, msg);
			}

			@Override
			public void end() {
				// Looked up again by id rather than through v; it is the same send button.
				findViewById(R.id.btn_feed_send).setEnabled(true);
			}
		});
	}
}
