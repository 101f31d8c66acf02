/*
 * Shows an untitled dialog with a single checkbox. Each toggle immediately stores "1" or "0" under
 * the SwipeDialog config key, through the database helper's config logic.
 */
package pl.norvoria.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;

import pl.norvoria.R;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.ConfigEnum;

public class SwipeDialog extends Dialog
{
	public Activity activity;

	public SwipeDialog(Activity a)
	{
		super(a);
		this.activity = a;
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		// A window feature must be requested before setContentView, so this call has to stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_swipe);

        ((CheckBox)findViewById(R.id.chckSwipe)).setOnCheckedChangeListener((buttonView, isChecked) -> 
        	DatabaseHelper
        	.getConfigLogic(activity.getApplicationContext())
        	.create(ConfigEnum.SwipeDialog, isChecked ? "1" : "0")
        );
	}
}
