/*
 * Shows a feedback dialog. On submit, it builds a string from the current server id, the typed
 * contact text and the platform user id, all read through the static
 * BaseMainActivity.baseMainActivity. It then posts that string URL-encoded as a query parameter
 * from a new thread. The success toast and the close happen right after the thread starts, without
 * waiting for a response, and the response callback is empty.
 */
package com.ixnevio.gamecenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnevio.football.uc.R;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;

import java.net.URLEncoder;

public class CustomerDialog extends Dialog {

	Button exitButton;
	Button tijiaoButton;
	EditText contactText;
	/**
	 * Kept so the submit handler can show its toast.
	 */
	Context context;

	public CustomerDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	public CustomerDialog(Context context,int theme)
	{
		super(context,theme);
		this.context=context;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ixnevio_customerdialog);
		
		exitButton = this.findViewById(R.id.ixnevio_contom_exitButton);
		tijiaoButton = this.findViewById(R.id.custor_tijiao);
		contactText= this.findViewById(R.id.custor_contact);
		
		exitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{	
				CustomerDialog.this.cancel();
			}
		});
		tijiaoButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{	
				System.out.println("asdfasdfas");
				// For example, server "3", text "abc" and user "u9" give "(3)_abc_u9". This needs
				// baseMainActivity to have been set by the activity's onCreate.
				String submitContent = "("+BaseMainActivity.baseMainActivity.mCurrentServerId +")_"+contactText.getText().toString()+"_"+BaseMainActivity.baseMainActivity.mPlatformUserId;
				// Keeps the HttpConnect call off the UI thread.
				new Thread(new Runnable()
				{
					@Override
					public void run() 
					{
						new HttpConnect().post("http://gm.example/index.php?r=api/feedback&content="
								+ URLEncoder.encode(submitContent), new CallBack() {
							@Override
							public void callBack(String msg) {
							}
						});
					}
				}).start();
				// The toast is shown whatever the request's outcome.
				Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
				CustomerDialog.this.cancel();
			}
		});
		
	}


	
	
}
