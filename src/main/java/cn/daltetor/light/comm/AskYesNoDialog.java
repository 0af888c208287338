/*
 * Runs a confirmation screen as its own activity. A caller starts it through show with a request
 * code and a title, which arrives as an intent extra and fills the title view. OK or Cancel then
 * returns RESULT_OK or RESULT_CANCELED, with no data, to the caller's onActivityResult under that
 * code.
 */
package cn.daltetor.light.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.daltetor.light.falconeyes.R;

public class AskYesNoDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ask_yes_no_dialog);
		
		String title = this.getIntent().getStringExtra("title");
		// A null title, as when the activity is started without show, keeps the layout's own title
		// text.
		if (title != null) {
			TextView view = (TextView)findViewById(R.id.title);
			view.setText(title);
		} 
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onOk(View view) {
		setResult(RESULT_OK, null);
		finish();
	}
	
	public void onCancel(View view) {
		setResult(RESULT_CANCELED, null);
		finish();	
	}
	
	public static void show(Activity context, int requestCode, String title) {
		Intent intent = new Intent(context, AskYesNoDialog.class);
		intent.putExtra("title", title);
		context.startActivityForResult(intent, requestCode);		
	}

}
