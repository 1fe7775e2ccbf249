/*
 * Lists the custom phrases under one topic. It reads the topic id and title from the intent, loads
 * the child rows from DBHelperCFrasesCustomizadas and hands them to FrasesCustomizadasCAdapter.
 */
package timo.ecocloud.laudoC.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.laudoC.adapters.FrasesCustomizadasCAdapter;
import timo.ecocloud.laudoC.dbs.DBHelperCFrasesCustomizadas;
import timo.ecocloud.supports.Utils;

public class NivelNCActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_frases);

		Utils.setBar(getSupportActionBar(), getIntent().getExtras().getString("TITLE"));

		ListView lv = this.findViewById(R.id.lv_frases);

		// The caller must supply "frase_topico_id" as an int; a missing key yields 0, which
		// selects top-level rows only if they use parent 0.
		int parentId = getIntent().getExtras().getInt("frase_topico_id");

		ArrayList<HashMap<String, String>> result = new DBHelperCFrasesCustomizadas(this).where("parent_frase_topico_id", "=", parentId).execute();

		List<FrasesCustomizadasCAdapter.ContentValues> data = new ArrayList<FrasesCustomizadasCAdapter.ContentValues>();
		for (HashMap<String, String> map: result) {

			// Every row needs "frase_topico_id" as an integer string and a non-null "end_of_line".
			// A missing "selected" is read as unselected.
			data.add(new FrasesCustomizadasCAdapter.ContentValues(Integer.parseInt(map.get("frase_topico_id")), map.get("frase_topico"), map.get("end_of_line").equals("1"), "1".equals(map.get("selected"))));

		}

		FrasesCustomizadasCAdapter adapt = new FrasesCustomizadasCAdapter(this, data);

		lv.setAdapter(adapt);
		adapt.notifyDataSetChanged();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Any menu item closes the screen before the default handling runs.
		this.finish();
		
		return super.onOptionsItemSelected(item);
	}

}
