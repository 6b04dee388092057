/*
 * Shows one submitted answer and, when present, the customer-service review of it, using only
 * values passed in the launching Intent, and lets the user open that answer in NewAnswerActivity.
 * onCreate sets the layout before init, since init looks up views in that layout. init first
 * copies the extras into fields and then fills the views. The click listener later reuses the
 * stored answerid.
 */
package com.prinotix.znjxpt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedBackInfoActivity extends LftBaseActivity{
     TextView txtans,txtkefu,txt_count; 
     LinearLayout L_kefu; 
     EditText editans,editkefu;
     Button openans;
    /**
     * Copies of the launching Intent's string extras, filled once in init; answerid is read again
     * each time the button is clicked.
     */
    String username,answerid,content,sendtime,censortime,censoruser,
    accept_reason,integration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbackinfo);
	    init();	
	}
	public void init(){
	   username=getIntent().getStringExtra("username"); 
	   answerid=getIntent().getStringExtra("answer_id");
	   content=getIntent().getStringExtra("content");
	   sendtime=getIntent().getStringExtra("sendtime");
	   censortime=getIntent().getStringExtra("censortime");
	   censoruser=getIntent().getStringExtra("censoruser");
	   accept_reason=getIntent().getStringExtra("accept_reason");
	   integration=getIntent().getStringExtra("integration");
	   
	   L_kefu= (LinearLayout) findViewById(R.id.kefu_ans);
	   openans= (Button) findViewById(R.id.open_ans);
	   txtans= (TextView) findViewById(R.id.txt_ans);
	   editans= (EditText) findViewById(R.id.edit_ans);
	   txtkefu=   (TextView) findViewById(R.id.txt_kefuans);
	   txt_count= (TextView) findViewById(R.id.txt_count);
	   editkefu= (EditText) findViewById(R.id.edit_kefuans);
	   // The header line is the username, then a new line with the send time.
	   txtans.setText(username+"\n 于 "+sendtime+" 发表");
	   editans.setText(content);
	   // The reply block is made visible and filled only when accept_reason is non-empty. With an
	   // empty reason it keeps its layout visibility, and the reviewer, review time and points are
	   // not shown.
	   if (!accept_reason.equals("")){
		   L_kefu.setVisibility(View.VISIBLE);
		   txtkefu.setText("客服-"+censoruser+"\n 于 "+censortime+" 回复");
		   editkefu.setText(accept_reason);
		   txt_count.setText("获得积分："+integration);
	   }
	   
	openans.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The answer id goes under "id", which NewAnswerActivity reads for "userAnswer". "cmd"
			// and "from" are fixed strings for this entry point.
			Intent aintent=new Intent(FeedBackInfoActivity.this,NewAnswerActivity.class);
	        aintent.putExtra("cmd", "userAnswer");
	        aintent.putExtra("id", answerid);
	        aintent.putExtra("from", "feed");
	        startActivity(aintent);	
		}
	});
	}
	/**
	 * Back closes this screen by calling finish directly, without calling the superclass handler.
	 */
	@Override
	public void onBackPressed() {
		FeedBackInfoActivity.this.finish();
	}
}
