/*
 * Shows short messages as a custom Toast built on an inflated layout, and shows error text in a
 * one-button CustomDialog. The layout is inflated once in the constructor, and every toast reuses
 * that same view and its TextView. The text, duration and gravity set through the setters persist
 * between calls, so a Show overload with fewer arguments keeps the last duration and position
 * used.
 */
package com.welvotec.zyzdzs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvotec.zyzdzs.R;

public class MessageDialog {

	private Context mContext = null;
	
	private TextView textview_toast_message = null;
	private View DialogView = null;
	private String  mMessage = null;
	/**
	 * Passed as-is to Toast.setDuration, which expects Toast.LENGTH_SHORT (0) or LENGTH_LONG (1),
	 * so the default 0 gives a short toast.
	 */
	private int  mShowTime = 0 ;
	private int  mShowPos = Gravity.CENTER ; 
	
	
	public MessageDialog( Context context) 
	{
		mContext = context ;
		
		InitToastView();
		textview_toast_message.setText("");
	}
	
	public MessageDialog( Context context ,String mstring) 
	{
		mContext = context ;
		
		InitToastView();
		textview_toast_message.setText(mstring);
	}
	
	
	
	public void SetString(String mstring)
	{
		mMessage = mstring ;
		textview_toast_message.setText(mMessage);
	}
	
	public void SetShowTime(int sec)
	{
		mShowTime = sec ;
	}

	public void SetShowPos(int pos)
	{
		mShowPos = pos ;
	}

	private void InitToastView()
	{
		// Must run before any setter touches textview_toast_message, which is why both
		// constructors call it first.
		DialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_message,null);
		textview_toast_message = (TextView)DialogView.findViewById(R.id.message_string);
		
	}
	
	public void  ShowToast()
	{		
		// A new Toast is made on each call, but it reuses the single DialogView.
		Toast toast = new Toast(mContext);  
		toast.setView(DialogView);  
		toast.setDuration(mShowTime);  
		toast.setGravity(mShowPos, 0, 0);  
		toast.show();  
	}
	
	public void Show(String mstring)
	{
		SetString(mstring);
		ShowToast();
	}

	public void Show(String mstring,int sec)
	{
		SetString(mstring);
		SetShowTime(sec);
		ShowToast();
	}

	
	public void Show(String mstring,int sec,int pos)
	{
		SetString(mstring);
		SetShowTime(sec);
		SetShowPos(pos);
		ShowToast();
	}
	
	public void ShowErrDialog(String errmessage){

		// The only button dismisses the dialog through the DialogInterface that CustomDialog
		// passes in.
		Dialog dialog = new CustomDialog.Builder(mContext).setTitle("提示").setMessage(errmessage)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Release strings such as "9" or "10" are shorter than three characters
		String release = String.valueOf(Build.VERSION.RELEASE);
		// Takes up to the first three characters, for example "4.4.2" gives "4.4", which is 4.4,
		// and "8.1.0" gives 8.1.
		float fv = Float.valueOf(release.substring(0, Math.min(3, release.length())).trim()).floatValue();
		if (fv >= 4.0){
			// On 4.0 and later, a touch outside the dialog does not close it; only the button
			// does.
			dialog.setCanceledOnTouchOutside(false);
		}
			dialog.show();


	}
	
	
	
}
