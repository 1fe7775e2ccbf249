/*
 * An abstract phrase picker: subclasses supply the phrase items, and each item is shown as a
 * switch row. Toggling a switch writes the new state into that item's checked flag, looked up by
 * position. Leaving through back or through any menu item joins the checked phrases into one
 * newline-terminated string. That string is returned under FRASES_ADICIONADAS together with status
 * NORMAL, and ActivityID appends it to its text field.
 */
package timo.ecocloud.commons.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.supports.TypeBackLaudar;
import timo.ecocloud.supports.Utils;

public abstract class ActivityIDAdicionarFrases extends AppCompatActivity
{

	/**
	 * The adapter is built on this same list, so flags written by the switch listeners are what
	 * onBackPressed reads.
	 */
	private List<Item> items;

	private Intent intent;
	public static final String FRASES_ADICIONADAS = "FRASES_ADICIONADAS";


	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adicionar_frases);

		Utils.setBar(getSupportActionBar(), "Adicionar frases");

		intent = getIntent();
		// The result intent is registered now and filled in only on exit, so every way out carries
		// the NORMAL status.
		intent.putExtra(ActivityLaudar.NAME_STATUS, TypeBackLaudar.NORMAL);
		setResult(RESULT_OK, intent);

		ListView lv = findViewById(R.id.ll_lista_frases);

		items = getDataToAdapter();

		Adapter adapter = new Adapter(this, items);
		lv.setAdapter(adapter);

	}


	protected abstract List<Item> getDataToAdapter ( );

	@Override
	public boolean onOptionsItemSelected ( MenuItem item )
	{

		// Any menu item, including the up arrow, ends the screen and returns the selection.
		onBackPressed();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed ( )
	{

		// Returns the checked phrases, one per line
		StringBuilder b = new StringBuilder();

		// For example, items ("A", checked), ("B", unchecked) and ("C", checked) give "A\nC\n".
		// With nothing checked the result is an empty string rather than null, so ActivityID
		// appends nothing instead of returning early.
		for (Item item : items)
		{
			if (item.checked)
			{
				b.append(item.item).append('\n');
			}
		}
		intent.putExtra(FRASES_ADICIONADAS, b.toString());
		finish();
	}

	private class Adapter
		extends ArrayAdapter<Item>
	{


		public Adapter ( @NonNull Context context, @NonNull List<Item> objects )
		{
			// No layout resource id is passed, because getView inflates its own row layout.
			super(context, 0, objects);
		}

		@NonNull
		@Override
		public View getView ( int position, @Nullable View line, @NonNull ViewGroup parent )
		{

			Item item = getItem(position);
			if (line == null)
			{
				line = LayoutInflater.from(getContext()).inflate(R.layout.line_switch_default, parent, false);
			}

			Switch sv = line.findViewById(R.id.sv_item);

			sv.setText(item.item);
			// The listener is replaced before setChecked runs, so on a recycled row the state
			// change is written to this row's item and not to the item the row showed before.
			sv.setOnCheckedChangeListener(new SetEstadoFrase(position));
			sv.setChecked(item.checked);


			Resources r = getResources();
			int colorThumb = r.getColor(R.color.customColorBlue);
			int colorTrack = r.getColor(R.color.customColorBlueDark);
			// Both tints are applied again on every bind, recycled rows included.
			sv.getThumbDrawable().setColorFilter(colorThumb, PorterDuff.Mode.MULTIPLY);
			sv.getTrackDrawable().setColorFilter(colorTrack, PorterDuff.Mode.MULTIPLY);


			return line;
		}

	}

	public static class Item
	{
		public String item;
		public boolean checked;

		public Item ( String item, boolean checked )
		{
			this.item = item;
			this.checked = checked;
		}
	}

	private class SetEstadoFrase
		implements CompoundButton.OnCheckedChangeListener
	{
		/**
		 * The position is fixed when the row is bound, and a fresh listener is created at each
		 * bind.
		 */
		private int position;

		public SetEstadoFrase ( int position )
		{
			this.position = position;
		}

		@Override
		public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
		{
			Item item = items.get(position);
			item.checked = isChecked;
		}
	}
}
