/*
 * Second level of the valve report flow. It shows the Valva rows passed in ELEMENTS, then phrases
 * saved earlier for this title in the "UD_LAUDO_AB" UserDefaults, then a final "Adicionar em
 * <title>" row marked by situacaoAttrId -1. Tapping the add row opens AddCustomValvaActivity for a
 * result; the phrase it returns is inserted just before the add row and added to the saved set.
 * Other taps branch on the tapped element's valvulaId and its list position. Some open
 * LaudarABValvas4Activity with database options through openNextView, some pass a fixed list to
 * LaudarABValvas3Activity, and some pass measure rows to CalculosABActivity. Saved phrases are
 * appended after ELEMENTS, so the position-based branches depend on the order of ELEMENTS staying
 * fixed.
 */
package timo.ecocloud.laudoAB.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import timo.ecocloud.R;
import timo.ecocloud.laudoAB.adapters.CustomCalculosAdapter;
import timo.ecocloud.laudoAB.adapters.CustomValvasAdapter;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.pojos.Valva;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class LaudarABValvas2Activity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private CustomValvasAdapter adapter;
    /**
     * Backs the adapter and grows in onActivityResult; positions in it drive the branching in
     * onItemClick.
     */
    private ArrayList<Valva> elements;

    /**
     * Every openNextView query excludes rows whose situacao_atributo_id equals this value.
     */
    private static final int PSAP = 42;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_laudar_valvas);
        ListView lv = (ListView) findViewById(R.id.laudar_valvas_lv);

        Bundle bundle = this.getIntent().getExtras();
        Utils.setBar(this.getSupportActionBar(), bundle.getString("TITLE"));


        this.elements = (ArrayList<Valva>) bundle.getSerializable("ELEMENTS");

        UserDefaults userDefaults = new UserDefaults(this, "UD_LAUDO_AB");

        //Adicionar frases salvas
        String key = bundle.getString("TITLE").toUpperCase() + "_TEMP_HISTORY_SENTENCES";
        // The key is the upper-cased title plus a fixed suffix, e.g. title "abc" gives
        // "ABC_TEMP_HISTORY_SENTENCES"; onActivityResult must build the same key from CATEGORY for
        // new phrases to show up here later.
        Set<String> valvas = new HashSet<>();
        if (userDefaults.hasKey(key))
            valvas  = (Set<String>) userDefaults.read(key);
        // HashSet iteration order is unspecified, so saved phrases may appear in a different order
        // between visits.
        for (String frase : valvas) {
            this.elements.add(new Valva(
                frase,new Valva.AttrLine(false, false, false, true)
            ));
        }

        // The add row copies the valva of the first element, so ELEMENTS must hold at least one
        // item or get(0) throws; -1 is the marker onItemClick checks.
        this.elements.add(new Valva(
                this.elements.get(0).valva, -1, "Adicionar em " + bundle.getString("TITLE"), new Valva.AttrLine(false, false, true)
        ));

        adapter = new CustomValvasAdapter(this, this.elements, key);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Valva element = this.elements.get(position);
        // -1 identifies the add row built in onCreate, whatever its position.
        if (element.situacaoAttrId == -1) {
            this.callAddLine(element);
        } else {

            ArrayList<Valva> elements = new ArrayList<>();
            // Values other than 1 to 4, and positions not listed in a branch (such as saved-phrase
            // rows), fall through and do nothing.
            switch (element.valva.valvulaId) {
                case 1:
                    // Valve 1 maps position 0 to attribute 1, position 1 to 2, and position 3 to
                    // 5. Position 2 lists two fixed calcification items, and position 4 opens the
                    // calculator for attribute 7.
                    if (position == 0) {
                        openNextView(1, element);
                    } else if (position == 1) {
                        openNextView(2, element);
                    } else if (position == 3) {
                        openNextView(5, element);
                    } else if (position == 2) {
                        elements.add(new Valva(element, 3, "Calcificação de anel", false));
                        elements.add(new Valva(element, 4, "Calcificação de cúspides", false));
                        Intent intent = new Intent(this, LaudarABValvas3Activity.class);
                        // The Valvas3 screen is flagged as not callable only on this path.
                        intent.putExtra("IS_CALLABLE", false);
                        intent.putExtra("TITLE", element.attrValvula);
                        intent.putExtra("ELEMENTS", elements);
                        startActivity(intent);
                    } else if (position == 4) {
                        ArrayList<HashMap<String, String>> miterProtMedid =
                                (new DBHelperABValvas(this))
                                        .where("atributo_valvula_id", "=", 7)
                                        .order("situacao_atributo_id", "asc")
                                        .execute();

                        // The post-increment gives the first two rows, in ascending
                        // situacao_atributo_id, "mmHg" and the rest "cm2". Example: four rows give
                        // mmHg, mmHg, cm2, cm2.
                        int i = 0;
                        ArrayList<CustomCalculosAdapter.PlainMedidas> medidas = new ArrayList<>();
                        for(HashMap<String, String> m : miterProtMedid) {
                            medidas.add(new CustomCalculosAdapter.PlainMedidas(
                                    m.get("frase_laudo"), (((i++) < 2)) ?  "mmHg" : "cm2",
                                    Integer.parseInt(m.get("situacao_atributo_id"))
                            ));
                        }
                        Intent intent = new Intent(this, CalculosABActivity.class);
                        intent.putExtra("TITLE", element.title);
                        intent.putExtra("ELEMENTS_CALC", medidas);
                        startActivity(intent);
                    }
                    break;
                case 2:
                    if (position == 0) {
                        openNextView(10, element);
                    } else if (position == 1) {
                        // Four fixed grades with situacao ids 85 to 88, built with the two-flag
                        // constructor.
                        elements.add(new Valva(element, 85, "Mínima", true, true));
                        elements.add(new Valva(element, 86, "Discreta", true, true));
                        elements.add(new Valva(element, 87, "Moderada", true, true));
                        elements.add(new Valva(element, 88, "Importante", true, true));

                        Intent intent = new Intent(this, LaudarABValvas3Activity.class);
                        intent.putExtra("TITLE", element.attrValvula);
                        intent.putExtra("ELEMENTS", elements);
                        startActivity(intent);
                    }
                    break;
                case 3:
                    // Valve 3 maps positions 0 to 2 to attributes 13 to 15 and position 3 to the
                    // calculator for attribute 17.
                    if (position == 0) {
                        openNextView(13, element);
                    } else if (position == 1) {
                        openNextView(14, element);
                    } else if (position == 2) {
                        openNextView(15, element);
                    } else if (position == 3) {

                        ArrayList<HashMap<String, String>> protMedid =
                                (new DBHelperABValvas(this))
                                        .where("atributo_valvula_id", "=", 17)
                                        .order("situacao_atributo_id", "asc")
                                        .execute();

                        int i = 0;
                        ArrayList<CustomCalculosAdapter.PlainMedidas> medidas = new ArrayList<>();
                        for(HashMap<String, String> m : protMedid) {
                            medidas.add(new CustomCalculosAdapter.PlainMedidas(
                                    m.get("frase_laudo"), (((i++) < 2)) ?  "mmHg" : "cm2",
                                    Integer.parseInt(m.get("situacao_atributo_id"))
                            ));
                        }
                        Intent intent = new Intent(this, CalculosABActivity.class);
                        intent.putExtra("TITLE", element.title);
                        intent.putExtra("ELEMENTS_CALC", medidas);
                        startActivity(intent);
                    }
                    break;
                case 4:
                    // Valve 4 maps position 0 to attribute 21, position 1 to the calculator for
                    // attribute 23, and position 2 to attribute 20.
                    if (position == 0) {
                        openNextView(21, element);
                    } else if (position == 1) {
                        ArrayList<HashMap<String, String>> calcMedid =
                                (new DBHelperABValvas(this))
                                        .where("atributo_valvula_id", "=", 23)
                                        .order("situacao_atributo_id", "asc")
                                        .execute();

                        int i = 0;
                        ArrayList<CustomCalculosAdapter.PlainMedidas> medidas = new ArrayList<>();
                        for(HashMap<String, String> m : calcMedid) {
                            // Same unit rule as above, except that rows from the third on get
                            // "m/s".
                            medidas.add(new CustomCalculosAdapter.PlainMedidas(
                                    m.get("frase_laudo"), (((i++) < 2)) ?  "mmHg" : "m/s",
                                    Integer.parseInt(m.get("situacao_atributo_id"))
                            ));
                        }
                        Intent intent = new Intent(this, CalculosABActivity.class);
                        intent.putExtra("TITLE", element.title);
                        intent.putExtra("ELEMENTS_CALC", medidas);
                        startActivity(intent);
                    } else if (position == 2) {
                        openNextView(20, element);
                    }
                    break;
            }
        }
    }

    /**
     * Request code passed with the add-row launch; onActivityResult does not compare against it.
     */
    public static final int RESULT_FOR_VALVAS_2 = 67;


    private void callAddLine(Valva element) {
        Intent intent = new Intent(this, AddCustomValvaActivity.class);
        intent.putExtra("ELEMENT", element);
        this.startActivityForResult(intent, RESULT_FOR_VALVAS_2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handling depends only on a non-null Intent; the request and result codes are not
        // consulted.
        if (data != null) {
            String category = data.getStringExtra("CATEGORY");
            String novaFrase = data.getStringExtra("NEW_FRASE");

            UserDefaults userDefaults = new UserDefaults(this, "UD_LAUDO_AB");
            Set<String> data_new = new HashSet<>();
            // Built from the returned CATEGORY, so the phrase is saved under the title key only
            // when CATEGORY matches the upper-cased title.
            String key = category + "_TEMP_HISTORY_SENTENCES";
            if (userDefaults.hasKey(key))
                data_new = (Set<String>) userDefaults.read(key);
            // A phrase already in the set is neither shown twice nor re-added. Inserting at size()
            // - 1 keeps the add row last, e.g. with the add row at index 4, the phrase goes to 4
            // and the add row moves to 5.
            if(!data_new.contains(novaFrase)) {
                this.elements.add(this.elements.size() - 1, new Valva(novaFrase, new Valva.AttrLine(false, false, false, true)));
                data_new.add(novaFrase);
            }
            // Written back even when unchanged, which also creates the key on first use.
            userDefaults.write(key, data_new);

        }

    }

    private void openNextView(int valvulaId, Valva element) {

        ArrayList<Valva> elements = new ArrayList<>();
        // Sets the attribute id on the tapped element itself, and each built Valva receives that
        // element.
        element.attrValvulaId = valvulaId;

        ArrayList<HashMap<String, String>> valvas =
                (new DBHelperABValvas(this))
                        .where("atributo_valvula_id", "=", valvulaId, "AND")
                        .where("situacao_atributo_id", "!=", PSAP)
                        .order("situacao_atributo_id", "asc")
                        .execute();

        // Attribute 1 uses the constructor that also takes the situacao_atributo text; all others
        // take only the id and the phrase.
        if (valvulaId == 1) {

            for (HashMap<String, String> valva : valvas) {
                elements.add(new Valva(element, Integer.parseInt(valva.get("situacao_atributo_id")), valva.get("situacao_atributo"), valva.get("frase_laudo"), false));
            }

        } else {

            for (HashMap<String, String> valva : valvas) {
                elements.add(new Valva(element, Integer.parseInt(valva.get("situacao_atributo_id")), valva.get("frase_laudo")));
            }

        }


        Intent intent = new Intent(this.getApplicationContext(), LaudarABValvas4Activity.class);
        intent.putExtra("TITLE", element.title);
        intent.putExtra("ELEMENTS", elements);
        this.startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshes on return so rows added in onActivityResult, which does not notify the
        // adapter, become visible; the null check covers a resume before the adapter exists.
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

}
