/*
 * Lists the valves passed in by the previous screen and, when one is tapped, either opens a
 * further selection screen or offers to enter calculations. For an element whose own situation id
 * is 3 or 4 and whose parent valve's situation id is 3, it loads the matching phrases from the
 * valve database and hands them to LaudarABValvas4Activity. For every other element it loads four
 * fixed measurement rows and asks in a dialog whether to open CalculosABActivity. Answering "Não"
 * closes this screen.
 */
package timo.ecocloud.laudoAB.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.laudoAB.ListViewFlowActions;
import timo.ecocloud.laudoAB.adapters.CustomCalculosAdapter;
import timo.ecocloud.laudoAB.adapters.CustomValvasAdapter;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.pojos.Valva;
import timo.ecocloud.supports.Utils;

public class LaudarABValvas3Activity extends ListViewFlowActions
{
    /**
     * Kept as a field so onResume can refresh the list when the user comes back to this screen.
     */
    private CustomValvasAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_laudar_valvas);

        ListView listView = (ListView) findViewById(R.id.laudar_valvas_lv);

        // The launching intent must carry extras with "TITLE" and "ELEMENTS"; the next lines read
        // them without checking for null.
        Bundle extras = getIntent().getExtras();
        Utils.setBar(getSupportActionBar(), extras.getString("TITLE"));
        this.elements = (ArrayList) extras.getSerializable("ELEMENTS");

        // "IS_CALLABLE" is optional; when it is absent, the inherited isCallable keeps whatever
        // value it already had.
        if (extras.containsKey("IS_CALLABLE"))
            this.isCallable = extras.getBoolean("IS_CALLABLE");

        this.adapter = new CustomValvasAdapter(this, this.elements);

        listView.setAdapter(this.adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The inherited handler runs before this screen's own branching.
        super.onItemClick(parent, view, position, id);
        Valva element = this.elements.get(position);
        DBHelperABValvas helper = new DBHelperABValvas(this);

        // Only this combination drills into a fourth level. The child's situation id is reused as
        // the atributo_valvula_id to look up, so a tapped element with situation id 4 loads the
        // rows whose atributo_valvula_id is 4.
        if ((element.situacaoAttrId == 3 || element.situacaoAttrId == 4) && element.valva.situacaoAttrId == 3)
        {
            ArrayList<Valva> valvas = new ArrayList<>();
            ArrayList<HashMap<String, String>> list = helper.where("atributo_valvula_id", "=", element.situacaoAttrId).order("situacao_atributo_id", "asc").execute();

            for (HashMap<String, String> item : list)
                valvas.add(new Valva(element, Integer.parseInt(item.get("situacao_atributo_id")), item.get("frase_laudo")));

            Intent intent = new Intent(getApplicationContext(), LaudarABValvas4Activity.class);
            intent.putExtra("TITLE", element.title);
            intent.putExtra("ELEMENTS",  valvas);
            startActivity(intent);
        }
        else
        {
            // The four clauses are joined with OR, so rows 43 to 46 all come back in ascending id
            // order, which the unit and id arrays passed below rely on.
            List<HashMap<String, String>> list = helper.where("situacao_atributo_id", "=", 43, "OR")
                    .where("situacao_atributo_id", "=", 44, "OR")
                    .where("situacao_atributo_id", "=", 45, "OR")
                    .where("situacao_atributo_id", "=", 46)
                    .order("situacao_atributo_id", "asc")
                    .execute();

            // Units and ids line up by position with the sorted rows: row 43 gets "cm", 44 gets
            // "mmHg", 45 gets "ms" and 46 gets "cm2".
            callCalculos(list, element, new String[]{"cm", "mmHg", "ms", "cm2"}, new int[]{43, 44, 45, 46});
        }
    }

    /**
     * The rows are already loaded by the caller; the dialog only decides whether to use them. On
     * "Sim" each row is paired with the und and ids entries at the same position, so list must not
     * hold more rows than either array.
     */
    private void callCalculos (final List<HashMap<String, String>> list, final Valva valva, final String[] und, final int[] ids)
    {
        new AlertDialog.Builder(this)
                .setTitle("EcoCloud")
                .setMessage("Inserir cálculos?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        ArrayList<CustomCalculosAdapter.PlainMedidas> medidas = new ArrayList<>();
                        int index = 0;

                        for (HashMap<String, String> item : list)
                        {
                            medidas.add(new CustomCalculosAdapter.PlainMedidas(item.get("frase_laudo"), und[index], ids[index]));
                            index++;
                        }

                        Intent intent = new Intent(LaudarABValvas3Activity.this, CalculosABActivity.class);
                        intent.putExtra("TITLE", valva.title);
                        intent.putExtra("ELEMENTS_CALC", medidas);
                        startActivity(intent);

                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Declining closes this whole screen, not only the dialog, and returns to
                        // the previous one.
                        finish();
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Redraws the rows each time the screen comes back to the front, so the list reflects the
        // current state of its elements.
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }
}
