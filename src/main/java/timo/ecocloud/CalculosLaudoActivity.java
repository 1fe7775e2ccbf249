/*
 * Shows a list of calculation results that arrive in the intent under the key calculos, rendered
 * by CustomFuncaoAdapter, with a home button that closes the screen.
 */
package timo.ecocloud;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import timo.ecocloud.laudoAB.adapters.CustomFuncaoAdapter;
import timo.ecocloud.supports.Utils;

public class CalculosLaudoActivity extends AppCompatActivity {

    private ListView lvFuncao;
    private ArrayList<String>laudar;
    /**
     * Raw list read from the parcelable extra; its element type is whatever the sender put in.
     */
    private ArrayList retrievedData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lv_laudar_funcao);

        Utils.setBar(getSupportActionBar(), "Cálculos");

        laudar = new ArrayList<String>();

        lvFuncao = (ListView) findViewById(R.id.laudar_funcao_lv);

        if (getIntent() != null) {
            // Without extras no adapter is set and the list stays empty. If extras exist but lack
            // calculos, retrievedData is null and is passed to the adapter as is.
            if (getIntent().getExtras() != null) {
                    retrievedData = getIntent().getExtras().getParcelableArrayList("calculos");
                    lvFuncao.setAdapter(new CustomFuncaoAdapter(CalculosLaudoActivity.this, retrievedData));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Only home is handled here; other items fall through to the default handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
