/*
 * Shows a category picker whose buttons all report to this dialog's onClick, which closes the
 * dialog and passes the clicked button's tag string to the hosting activity's testStartCategory.
 * The activity given to the constructor must be a MainActivity, because onClick casts it.
 */
package pl.norvoria.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import pl.norvoria.R;
import pl.norvoria.activities.MainActivity;

public class CategoryDialog extends Dialog implements android.view.View.OnClickListener
{

	public Activity activity;

	public CategoryDialog(Activity a)
	{
		super(a);
		this.activity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_category);		

		setTitle("Wybierz kategorię");	

		// All eleven buttons share one listener, so the category is told apart only by each view's
		// tag; a button without a tag makes getTag().toString() throw.
		findViewById(R.id.btnTestCatA).setOnClickListener(this);
		findViewById(R.id.btnTestCatB).setOnClickListener(this);
		findViewById(R.id.btnTestCatC).setOnClickListener(this);
		findViewById(R.id.btnTestCatD).setOnClickListener(this);
		findViewById(R.id.btnTestCatT).setOnClickListener(this);
		findViewById(R.id.btnTestCatA1).setOnClickListener(this);
		findViewById(R.id.btnTestCatB1).setOnClickListener(this);
		findViewById(R.id.btnTestCatC1).setOnClickListener(this);
		findViewById(R.id.btnTestCatD1).setOnClickListener(this);
		findViewById(R.id.btnTestCatA2).setOnClickListener(this);
		findViewById(R.id.btnTestCatAM).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Dismissing before the call closes the picker before the activity starts the chosen
		// category.
		dismiss();
		((MainActivity)this.activity).testStartCategory(v.getTag().toString());
	}
}
