/*
 * An abstract screen with one editable text field and a button, whose subclasses decide what each
 * menu item does. On creation it registers its launching intent as the result, preset to status
 * NORMAL, so a plain back press reports NORMAL to the caller. Text returned by the phrase picker
 * is appended to the field. Any other child result whose status is not NORMAL is copied onto the
 * registered intent and the screen finishes, passing that status one level further back.
 */
package timo.ecocloud.commons.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import timo.ecocloud.R;
import timo.ecocloud.supports.TypeBackLaudar;
import timo.ecocloud.supports.Utils;

public abstract class ActivityID extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Static, so it holds the field of whichever instance ran onCreate last; each onCreate
	 * reassigns it.
	 */
	public static  EditText etId;

	protected Intent intent;

	@BindView(R.id.activity_laudo_bt_ver_laudo)
	protected Button btVerLaudo;


	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laudo_id);

		Utils.setBar(getSupportActionBar(), "ID");

		etId = findViewById(R.id.activity_laudo_et_id);
		ButterKnife.bind(this);

		intent = getIntent();
		// The same intent object is then handed to setResult, so later putExtra calls on it change
		// what the caller receives.
		intent.putExtra(ActivityLaudar.NAME_STATUS, TypeBackLaudar.NORMAL);
		setResult(RESULT_OK, intent);


		btVerLaudo.setOnClickListener(this);
	}



	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = data.getExtras();

		// For example, with the field holding "X" and the picker returning "A\nB\n", the field
		// becomes "XA\nB\n" and the cursor moves to the end.
		if (requestCode == GO_TO_ADICIONAR_FRASES)
		{
			String frases = b.getString(ActivityIDAdicionarFrases.FRASES_ADICIONADAS);
			if (frases == null) return;
			String text_antigo = etId.getText().toString();
			etId.setText(text_antigo + frases);
			etId.setSelection(etId.getText().length());

		}
		else if (b.getSerializable(ActivityLaudar.NAME_STATUS) == TypeBackLaudar.NORMAL)
		{
			System.out.println("ActivityID.onActivityResult == NORMAL");
		}
		else
		{
			// For example, GERADO from a child is relayed upward, and ActivityLaudar then finishes
			// as well.
			intent.putExtra(ActivityLaudar.NAME_STATUS, b.getSerializable(ActivityLaudar.NAME_STATUS));
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu ( Menu menu )
	{
		getMenuInflater().inflate(R.menu.menu_plus, menu);
		return true;
	}



	@Override
	public abstract boolean onOptionsItemSelected ( MenuItem item );


	/**
	 * These are request codes, so each launched child needs a distinct value.
	 */
	protected static final int GO_TO_LAUDO_GERADO = 1;
	protected static final int GO_TO_ADICIONAR_FRASES = 2;

}
