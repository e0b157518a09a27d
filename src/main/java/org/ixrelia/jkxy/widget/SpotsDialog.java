/*
 * Builds a dialog with no title that holds a progress spinner and a loading label in one padded
 * row, with 16dp of padding at any density.
 */
package org.ixrelia.jkxy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class SpotsDialog extends Dialog {

	public SpotsDialog(Context context) {
		super(context);
		// Window features have to be requested before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中…");
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		// Touches outside the dialog don't dismiss it; the back key is left to Dialog's defaults.
		setCanceledOnTouchOutside(false);
	}
}
