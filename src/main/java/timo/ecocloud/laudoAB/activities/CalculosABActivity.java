package timo.ecocloud.laudoAB.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import timo.ecocloud.R;
import timo.ecocloud.laudoAB.adapters.CustomCalculosAdapter;
import timo.ecocloud.supports.Utils;

public class CalculosABActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lv_laudar_funcao);

        Bundle extras = getIntent().getExtras();
        Utils.setBar(getSupportActionBar(), extras.getString("TITLE"));

        ArrayList<CustomCalculosAdapter.PlainMedidas> elements =
                (ArrayList<CustomCalculosAdapter.PlainMedidas>) extras.getSerializable("ELEMENTS_CALC");

        ListView lvCalculos = (ListView) findViewById(R.id.laudar_funcao_lv);
        lvCalculos.setAdapter(new CustomCalculosAdapter(this, elements));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
