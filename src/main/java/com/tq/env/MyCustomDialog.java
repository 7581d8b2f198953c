/*
 * A modal text-entry dialog for native input. It opens prefilled with the given text, picks a
 * keyboard from nKeyboardType, focuses the field and raises the soft keyboard after half a second.
 * The button, Enter and Back each hand the current text to the listener and then dismiss the
 * dialog.
 */
package com.tq.env;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jallalor.st91.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyCustomDialog extends Dialog {
	public interface OnCustomDialogListener {
		public void back(String str);
	}

	private OnCustomDialogListener customDialogListener;
	private String name;

	public MyCustomDialog(Context context, String name, int nLenLimit, int nKeyboardType, OnCustomDialogListener customDialogListener) {
		super(context);
		this.name = name;
		this.nLenLimit = nLenLimit;
		this.nKeyboardType = nKeyboardType;
		this.customDialogListener = customDialogListener;
	}

	private View.OnClickListener clickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Appending "" turns the Editable into a String for the listener.
			customDialogListener.back(etName.getText() + "");
			dismiss();
		}
	};
	EditText etName;
	
	int nLenLimit;
	int nKeyboardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		setTitle("请输入内容：");

		etName = findViewById(R.id.edit);
		etName.setText(name);
		Button clickBtn = findViewById(R.id.clickbtn);
		clickBtn.setOnClickListener(clickListener);
		
		// 1 gives a masked text field, 2 and 3 give a number pad, and any other value gives plain
		// text.
		if (1 == nKeyboardType) {
			etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if ((2 == nKeyboardType) || (3 == nKeyboardType)) {
			etName.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			etName.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		// 获取焦点，0.5秒后唤起软键盘
		etName.setFocusable(true);
		etName.setFocusableInTouchMode(true);
		etName.requestFocus();

		// The task runs on the timer's own thread after 500 ms and then cancels the timer, so that
		// thread ends after this single run.
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etName, 0);
				t.cancel();
			}
		}, 500);

		etName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Enter and back both hand the current text to the listener on key down, so back
				// commits rather than cancels. Returning false lets the key continue to default
				// handling.
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					customDialogListener.back(etName.getText() + "");
					dismiss();
					break;
				case KeyEvent.KEYCODE_BACK:
					customDialogListener.back(etName.getText() + "");
					dismiss();
					break;
				}
				return false;
			}
		});
	}

}
