/*
 * Gives each screen a shared frame. onCreate sets the main layout, puts the activity's title in
 * the title bar and makes the back control finish the screen. Subclasses call super.onCreate first
 * and then add their own layout with AppendMainBody. The other helpers show toasts, open screens
 * by class and ask yes/no questions.
 */
package com.renlaria.bthost.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaria.bthost.R;

/**
 * The frame of the app's screens: a title bar with the screen's title and a back control, above
 * the body that each screen appends.
 */
public class ActivityFrame extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any helper below, since each of them looks up views in this layout and
		// would get null without it.
		setContentView(R.layout.main);

		((TextView) findViewById(R.id.tvTopTitle)).setText(getTitle());
		findViewById(R.id.ivAppBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void AppendMainBody(int pResID) {
		// With a non-null root the inflater attaches the new views to layMainBody, so repeated
		// calls stack bodies in call order.
		getLayoutInflater().inflate(pResID, (ViewGroup) findViewById(R.id.layMainBody));
	}

	protected void HideTitleBackButton() {
		findViewById(R.id.ivAppBack).setVisibility(View.GONE);
	}

	protected void ShowMsg(int pResID) {
		Toast.makeText(this, pResID, Toast.LENGTH_SHORT).show();
	}

	protected void OpenActivity(Class<?> pClass) {
		startActivity(new Intent(this, pClass));
	}

	protected void ShowAlertDialog(int pTitleResID, String pMessage,
			DialogInterface.OnClickListener pClickListener) {
		// Yes runs the given listener; No has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(pTitleResID)
				.setMessage(pMessage)
				.setPositiveButton(R.string.ButtonTextYes, pClickListener)
				.setNegativeButton(R.string.ButtonTextNo, null)
				.show();
	}
}
