/*
 * Shows the child options built by LaudarABValvas3Activity and, on a tap, picks a calculation form
 * by an attribute id taken from the tapped option's parent or grandparent valve. Most ids open an
 * "Inserir cálculos?" dialog that, on "Sim", loads that valve's phrases from the database and
 * opens CalculosABActivity with one measurement per row. Ids 10 and 21 offer a single PSAP or PDAP
 * entry instead. Id 1 and every "Não" answer close this screen, and ids not listed in the switch
 * do nothing.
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

public class LaudarABValvas4Activity extends ListViewFlowActions
{
    /**
     * Refers to the same list object as the inherited elements, so positions read here match the
     * rows the adapter shows.
     */
    private List<Valva> valvas;
    private CustomValvasAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_laudar_valvas);

        ListView listView = (ListView) findViewById(R.id.laudar_valvas_lv);

        Bundle extras = getIntent().getExtras();
        Utils.setBar(getSupportActionBar(), extras.getString("TITLE"));
        // Extras must include "TITLE" and "ELEMENTS"; unlike the previous screen, no "IS_CALLABLE"
        // flag is read here.
        elements = (ArrayList) extras.getSerializable("ELEMENTS");
        valvas = elements;

        adapter = new CustomValvasAdapter(this, elements);

        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemClick(parent, view, position, id);
        Valva element = valvas.get(position);
        // Uses the parent's attrValvulaId when it is positive, otherwise the grandparent's
        // situacaoAttrId. The element must therefore have a parent valve, and also a grandparent
        // whenever that id is zero or negative.
        int attrId = element.valva.attrValvulaId > 0  ? element.valva.attrValvulaId : element.valva.valva.situacaoAttrId;

        // Each case maps an attribute id to the atributo_valvula_id whose rows are loaded, plus
        // the units and measurement ids for those rows. For example, attrId 5 loads valve 6 with
        // units cm, cm2, ml and % for ids 26 to 29.
        switch (attrId)
        {
            // Id 1 offers no calculations, so the screen simply closes.
            case 1:
                finish();

                break;
            case 2:
            case 3:
            case 4:
                callCalculos (7, element, new String[]{"mmHg", "mmHg", "cm2", "cm2"}, new int[]{30, 31, 32, 33});

                break;
            case 5:
                callCalculos (6, element, new String[]{"cm", "cm2", "ml", "%"}, new int[]{26, 27, 28, 29});

                break;
            case 10:
                callCalculoPSAP();

                break;
            case 20:
                callCalculos (23, element, new String[]{"mmHg", "mmHg", "m/s"}, new int[]{82, 83, 84});

                break;
            case 21:
                callCalculoPDAP();

                break;
            case 13:
            case 14:
                callCalculos (17, element, new String[]{"mmHg", "mmHg", "cm2", "cm2"}, new int[]{66, 67, 68, 69});

                break;
            case 15:
                // Only the first of the three rows gets a unit; the other two carry null units.
                callCalculos (16, element, new String[]{"ms", null, null}, new int[]{63, 64, 65});
        }
    }

    /**
     * Unlike the variant in LaudarABValvas3Activity, the database query runs only after "Sim",
     * using idValva as the atributo_valvula_id. Rows come sorted by ascending situacao_atributo_id
     * and are paired by position with und and ids. For idValva 23 the first row gets "mmHg" and id
     * 82, and the row count must not exceed either array's length.
     */
    private void callCalculos (final int idValva, final Valva valva, final String[] und, final int[] ids)
    {
        new AlertDialog.Builder(this)
                .setTitle("EcoCloud")
                .setMessage("Inserir cálculos?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // The helper is created inside the handler, so nothing is read from the
                        // database when the user answers "Não".
                        DBHelperABValvas helper = new DBHelperABValvas(LaudarABValvas4Activity.this);

                        ArrayList<HashMap<String, String>> list = helper.where("atributo_valvula_id", "=", idValva)
                                .order("situacao_atributo_id", "asc")
                                .execute();

                        ArrayList<CustomCalculosAdapter.PlainMedidas> medidas = new ArrayList<>();
                        int index = 0;

                        for (HashMap<String, String> item : list)
                        {
                            medidas.add(new CustomCalculosAdapter.PlainMedidas(item.get("frase_laudo"), und[index], ids[index]));
                            index++;
                        }

                        Intent intent = new Intent(LaudarABValvas4Activity.this, CalculosABActivity.class);
                        intent.putExtra("TITLE", valva.title);
                        intent.putExtra("ELEMENTS_CALC", medidas);
                        startActivity(intent);

                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Declining closes this whole screen, not only the dialog.
                        finish();
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Builds a single fixed measurement with no database lookup: the phrase, the unit "mmHg" and
     * the adapter's PSAP id go to CalculosABActivity under the title "PSAP".
     */
    private void callCalculoPSAP()
    {
        new AlertDialog.Builder(this)
                .setTitle("EcoCloud")
                .setMessage("Inserir PSAP?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        ArrayList<CustomCalculosAdapter.PlainMedidas> medidas = new ArrayList<>();
                        medidas.add(new CustomCalculosAdapter.PlainMedidas("Pressão sistólica de artéria pulmonar de", "mmHg", CustomCalculosAdapter.PSAP));

                        Intent intent = new Intent(LaudarABValvas4Activity.this.getApplicationContext(), CalculosABActivity.class);
                        intent.putExtra("TITLE", "PSAP");
                        intent.putExtra("ELEMENTS_CALC", medidas);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Mirrors callCalculoPSAP, but uses the diastolic phrase and the adapter's PDAP id under the
     * title "PDAP".
     */
    private void callCalculoPDAP()
    {
        new AlertDialog.Builder(this)
                .setTitle("EcoCloud")
                .setMessage("Inserir PDAP?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        ArrayList<CustomCalculosAdapter.PlainMedidas> medidas = new ArrayList<>();
                        medidas.add(new CustomCalculosAdapter.PlainMedidas("Pressão diastólica de artéria pulmonar de", "mmHg", CustomCalculosAdapter.PDAP));

                        Intent intent = new Intent(LaudarABValvas4Activity.this.getApplicationContext(), CalculosABActivity.class);
                        intent.putExtra("TITLE", "PDAP");
                        intent.putExtra("ELEMENTS_CALC", medidas);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Redraws the rows whenever the screen returns to the front, so the list shows the current
        // state of the shared elements.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
