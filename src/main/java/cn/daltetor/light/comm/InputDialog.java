/*
 * Text-entry screen run as its own activity and driven by intent extras. The static show and
 * inputPassword helpers pack a title and initial value, plus either a maximum length, a password
 * input type, or a numeric type with an integer range, then start it for a result. onCreate reads
 * those extras into the views and into mIntMax and mIntMin. onOk returns the typed text in the
 * "value" extra with RESULT_OK only after checkIntRound passes; otherwise it shows an error and
 * the screen stays open.
 */
package cn.daltetor.light.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.daltetor.light.falconeyes.R;

public class InputDialog extends Activity {

    /**
     * Values of the "inputType" extra; INPUT_STRING leaves the layout's own input type untouched.
     */
    public static final int INPUT_STRING = 0;
    public static final int INPUT_NUMBER = 1;
    public static final int INPUT_PASSWORD = 2;

	EditText mText;
	int mInputType;
	/**
	 * Both default to 0, which keeps the range check off because max is not greater than min.
	 */
	int mIntMax = 0;
	int mIntMin = 0;

	/**
	 * A TextWatcher whose callbacks do nothing; the range is checked only when OK is pressed.
	 */
	public static class RoundChecker implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.input_dialog);
		
		mText = (EditText)findViewById(R.id.value);
		
		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		if (title != null) {
			TextView view = (TextView)findViewById(R.id.title);
			view.setText(title);
		} 
		
		String value = intent.getStringExtra("value");
		if (value != null) {
			mText.setText(value);
		}
		
		int maxLen = intent.getIntExtra("maxLen", 0);
		if (maxLen > 0) {
			// The filter is installed after the initial value is set, so a default longer than
			// maxLen is kept as is and only later edits are limited. A maxLen of 0 or less, the
			// default, means no limit.
			mText.setFilters(new InputFilter[] {  
	                new InputFilter.LengthFilter(maxLen)  
	            });  
		}

        int inputType = intent.getIntExtra("inputType", INPUT_STRING);
        if (inputType == INPUT_NUMBER) {
        	// TYPE_CLASS_NUMBER without the signed flag accepts unsigned digits only.
        	mText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == INPUT_PASSWORD) {
        	mText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        mIntMax = intent.getIntExtra("maxInt", 0);
        mIntMin = intent.getIntExtra("minInt", 0);

	}

	
	// range check is only active when maxInt > minInt
	public boolean checkIntRound() {
		String value = mText.getText().toString();
		if (mIntMax > mIntMin) {
			// With minInt 1 and maxInt 100, "0" and "101" fail and "50" passes; an empty or
			// non-numeric field fails through the parse exception.
			try {
				int intValue = Integer.parseInt(value); 
				if (intValue < mIntMin || intValue > mIntMax) {
					return false;
				}
			} catch (Exception ex) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onOk(View view) {
		if (!checkIntRound()) {
			DialogUtils.showMessage(this, R.string.app_name, R.string.error_value);
		} else {
			// The text is returned as typed, as a string, for numeric input too.
			Intent data = new Intent(); 
			String value = mText.getText().toString();
			data.putExtra("value", value);
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	public void onCancel(View view) {
		// No setResult here, so the caller gets Android's default RESULT_CANCELED with null data.
		finish();	
	}
	
	/**
	 * Plain text input with no range check, because maxInt and minInt are not sent.
	 */
	public static void show(Activity context, int requestCode, String title, String defaultValue, int maxLen) {
		Intent intent = new Intent(context, InputDialog.class);
		intent.putExtra("title", title);
		intent.putExtra("value", defaultValue);
		intent.putExtra("maxLen", maxLen);
		context.startActivityForResult(intent, requestCode);
	}
	
	public static void inputPassword(Activity context, int requestCode, String title, String defaultValue, int maxLen) {
		Intent intent = new Intent(context, InputDialog.class);
		intent.putExtra("title", title);
		intent.putExtra("value", defaultValue);
	    intent.putExtra("inputType", InputDialog.INPUT_PASSWORD);
		intent.putExtra("maxLen", maxLen);
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Resolves the string resource to the title and delegates.
	 */
	public static void show(Activity context, int requestCode, int title_res, String defaultValue, int maxLen) {
		String title = context.getString(title_res);
		show(context, requestCode, title, defaultValue, maxLen);
	}

	public static void show(Activity context, int requestCode, int title_res, int defaultValue, int minInt, int maxInt) {
		show(context, requestCode, context.getString(title_res), defaultValue, minInt, maxInt);
	}

	/**
	 * Number input limited to minInt..maxInt inclusive; equal bounds or a max below the min turn
	 * the check off. No maxLen is sent, so length is unlimited.
	 */
	public static void show(Activity context, int requestCode, String title, int defaultValue, int minInt, int maxInt) {
		Intent intent = new Intent(context, InputDialog.class);
		intent.putExtra("title", title);
		intent.putExtra("value", Integer.toString(defaultValue));
	    intent.putExtra("inputType", InputDialog.INPUT_NUMBER);
		intent.putExtra("maxInt", maxInt);
		intent.putExtra("minInt", minInt);
		context.startActivityForResult(intent, requestCode);
	}
}
