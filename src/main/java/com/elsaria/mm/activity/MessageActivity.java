/*
 * Lists system messages from the server and opens a detail screen for the tapped one.
 * getSysMessage runs on every onResume. On code 200 it rebuilds list and the adapter from the data
 * array; on code -102 it swaps the list for a hint text. The item click listener reads from that
 * same list by position. getTongzhi posts the stored user id once in onCreate and only logs the
 * reply.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.MessageAdapter;
import com.elsaria.mm.bean.MessageBean;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面 -- 用于显示系统信息和提示信息
 */
public class MessageActivity extends AppCompatActivity implements View.OnClickListener{
	private MessageAdapter adapter;
	/**
	 * Replaced entirely on each successful refresh; it stays null until the first 200 reply.
	 */
	private List<MessageBean> list;
	private ListView lv_message;
	/**
	 * Hold the title and content of the message being parsed; each MessageBean receives them
	 * inside the loop.
	 */
	private String msgTitle;
	private String msgContent;
	private TextView tv_hint;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Empty string when no user is stored, and getTongzhi still sends it.
		userID = Shared.getUserID(this).getString("userID", "");
		findView();
		getTongzhi();

		// The extras carry the title and content of the tapped row, taken from list at the same
		// position the adapter shows.
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MessageActivity.this,MssgxiangqingActivity.class);
				intent.putExtra("msgtitle",list.get(position).getMsgTitle());
				intent.putExtra("msgcontent",list.get(position).getMsgContent());
				startActivity(intent);
			}
		});
	}

	private void findView(){
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		lv_message = (ListView) findViewById(R.id.lv_message);

		iv_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than only in onCreate reloads the list each time the screen
		// returns, for example back from the detail screen.
		getSysMessage();//获取系统消息
	}

	/**
	 * 获取系统消息，用于显示到界面上
	 */
	private void getSysMessage(){
		OkHttpUtils.post()
				.url(StringUtil.URL+"index/index")
				.addParams("key", StringUtil.KEY)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						new ToastUtil(MessageActivity.this, getResources().getString(R.string.okhttp_error));
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							if(code==200){
								lv_message.setVisibility(View.VISIBLE);
								tv_hint.setVisibility(View.GONE);
								// A new list and a new adapter for each reply mean rows from an
								// earlier load are dropped, not appended.
								list = new ArrayList<MessageBean>();
								JSONArray array = jsonObject.getJSONArray("data");
								for (int i=0;i<array.length();i++){
									JSONObject object = array.getJSONObject(i);
									int msgID = object.getInt("id");
									int msgType = object.getInt("type");
									msgTitle = object.getString("title");
									msgContent = object.getString("content");

									list.add(new MessageBean(msgID, msgType, msgTitle, msgContent));
								}
								adapter = new MessageAdapter(list, MessageActivity.this);
								lv_message.setAdapter(adapter);
							}else if(code==-102){//没有消息
								lv_message.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}else{
								new ToastUtil(MessageActivity.this, "获取失败，请重试："+code);
							}
						} catch (JSONException e) {
							// Malformed JSON is only logged, so the list from the previous load
							// stays on screen.
							e.printStackTrace();
						}
					}
				});
	}
	private void getTongzhi(){
		OkHttpUtils.post()
				.url(StringUtil.URL+"api_new_users/users_state")
				.addParams("key", StringUtil.KEY)
				.addParams("user_id", userID)
				.build()
				.execute(new StringCallback() {
					// Failures of this request are not shown to the user.
					@Override
					public void onError(Call call, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						Log.i("onResponse:",response);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
		}
	}
}
