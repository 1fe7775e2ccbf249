/*
 * Builds the function menu each time the fragment resumes, reading saved state from UserDefaults
 * "UD_LAUDO_AB". The menu has three motion categories, a right ventricle checkbox, two FE entry
 * fields, a diastolic function row and a segmental contractility switch. Tapping a category calls
 * buildNext, which stores its region list in Hawk and opens LaudarABFuncaoUmActivity. Tapping the
 * diastolic row queries DBHelperABFuncoes and opens LaudarABFuncaoDoisActivity. The list view is
 * found in onCreateView and filled in onResume, so that lifecycle order is required.
 */
package timo.ecocloud.laudoAB.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.HashMap;

import timo.ecocloud.R;
import timo.ecocloud.laudoAB.activities.LaudarABFuncaoDoisActivity;
import timo.ecocloud.laudoAB.activities.LaudarABFuncaoUmActivity;
import timo.ecocloud.laudoAB.adapters.CustomFuncaoAdapter;
import timo.ecocloud.laudoAB.adapters.CustomFuncaoAdapter.Funcao;
import timo.ecocloud.laudoAB.adapters.CustomFuncaoAdapter.TypeFuncao;
import timo.ecocloud.laudoAB.dbs.DBHelperABFuncoes;
import timo.ecocloud.supports.UserDefaults;

public class LaudarFuncaoFragment extends Fragment {

    /**
     * Region ids run 1 to 28 across the three arrays. Only HIPOCINESIA has ten entries, and
     * buildNext uses that length to add the extra diffuse row.
     */
    static final int[] HIPOCINESIA = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    static final int[] ACINESIA = new int[]{11, 12, 13, 14, 15, 16, 17, 18, 19};
    static final int[] DISCINESIA = new int[]{20, 21, 22, 23, 24, 25, 26, 27, 28};

    /**
     * Assigned in onCreateView and filled with an adapter in every onResume.
     */
    private ListView list;

    public LaudarFuncaoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_lv_laudar_funcao, container, false);

        // locate list view
        list = view.findViewById(R.id.laudar_funcao_lv);

        return view;
    }

    /**
     * The first three rows always take regioes[0..2]. Worked example with ACINESIA (length 9):
     * Anterior gets 11, Ânterolateral 12, Apical 13, Inferior 14 and so on, ending with Septal
     * Inferior at 19. With HIPOCINESIA, id 4 goes to the diffuse row and Septal Inferior gets 10.
     * Any length other than 10 takes the nine-row branch, and an array shorter than nine would
     * index past its end.
     */
    private void buildNext(String title, int idUm, int[] regioes) {
        ArrayList<Funcao> funcoes = new ArrayList<>();
        funcoes.add(new Funcao("Anterior", TypeFuncao.TEXTVIEW.ordinal(), idUm, regioes[0]));
        funcoes.add(new Funcao("Ânterolateral", TypeFuncao.TEXTVIEW.ordinal(), idUm, regioes[1]));
        funcoes.add(new Funcao("Apical", TypeFuncao.CHECKBOX.ordinal(), idUm, regioes[2]));

        if (regioes.length == 10) {
            funcoes.add(new Funcao("Hipocinesia difusa", TypeFuncao.CHECKBOX.ordinal(), idUm, regioes[3]));
            funcoes.add(new Funcao("Infer ior", TypeFuncao.TEXTVIEW.ordinal(), idUm, regioes[4]));
            funcoes.add(new Funcao("Inferolateral", TypeFuncao.TEXTVIEW.ordinal(), idUm, regioes[5]));
            funcoes.add(new Funcao("Lateral Apical", TypeFuncao.CHECKBOX.ordinal(), idUm, regioes[6]));
            funcoes.add(new Funcao("Septal Anterior", TypeFuncao.TEXTVIEW.ordinal(), idUm, regioes[7]));
            funcoes.add(new Funcao("Septal Apical", TypeFuncao.CHECKBOX.ordinal(), idUm, regioes[8]));
            funcoes.add(new Funcao("Septal Inferior", TypeFuncao.TEXTVIEW.ordinal(), idUm, regioes[9]));

            openNextView(funcoes, title, idUm);
        } else {
            funcoes.add(new Funcao("Inferior", TypeFuncao.TEXTVIEW.ordinal(), idUm, regioes[3]));
            funcoes.add(new Funcao("Inferolateral", TypeFuncao.TEXTVIEW.ordinal(), idUm, regioes[4]));
            funcoes.add(new Funcao("Lateral Apical", TypeFuncao.CHECKBOX.ordinal(), idUm, regioes[5]));
            funcoes.add(new Funcao("Septal Anterior", TypeFuncao.TEXTVIEW.ordinal(), idUm, regioes[6]));
            funcoes.add(new Funcao("Septal Apical", TypeFuncao.CHECKBOX.ordinal(), idUm, regioes[7]));
            funcoes.add(new Funcao("Septal Inferior", TypeFuncao.TEXTVIEW.ordinal(), idUm, regioes[8]));

            openNextView(funcoes, title, idUm);
        }
    }

    /**
     * The list travels through Hawk under "funcoes" rather than in the Intent. Only idUm and the
     * title are sent as extras.
     */
    private void openNextView(ArrayList<Funcao> funcoes, String title, int idUm) {
        Hawk.put("funcoes", funcoes);

        Intent intent = new Intent(getActivity(), LaudarABFuncaoUmActivity.class);
        intent.putExtra("idUm", idUm);
        intent.putExtra("title", title);
        this.startActivity(intent);
    }

    /**
     * Rebuilding here means values changed on other screens appear when the user returns to this
     * one.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserDefaults defaults = new UserDefaults(getActivity(), "UD_LAUDO_AB");

        // These titles label rows 0 to 2 and are reused as the next screen's title through the
        // same index.
        String[] titles = new String[]{"Hipocinesia", "Acinesia", "Discinesia"};

        ArrayList<Funcao> funcoes = new ArrayList<>();
        funcoes.add(new Funcao(titles[0], TypeFuncao.TEXTVIEW.ordinal(), -1, -1));
        funcoes.add(new Funcao(titles[1], TypeFuncao.TEXTVIEW.ordinal(), -1, -1));
        funcoes.add(new Funcao(titles[2], TypeFuncao.TEXTVIEW.ordinal(), -1, -1));

        boolean isChecked = false;
        // The stored value is read through toString, so a Boolean or the text "true" both give
        // true. A missing key leaves false, and any other text parses to false.
        Object value = defaults.read("LAUDO_FUNCAO_CALCULO");
        if (value != null) isChecked = Boolean.parseBoolean(value.toString());

        funcoes.add(new Funcao("Contratilidade ventricular direita diminuída", TypeFuncao.CHECKBOX.ordinal(), CustomFuncaoAdapter.CONTRATILIDADE_VENTRICULAR, -1, -1, isChecked));

        value = defaults.read("MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
        // Both FE rows are editable fields with unit "%", prefilled from the stored measurement.
        funcoes.add(new Funcao("FE (Simpson)", TypeFuncao.EDITEXT.ordinal(), "%", value + ""));

        value = defaults.read("MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        funcoes.add(new Funcao("FE (Subjetiva)", TypeFuncao.EDITEXT.ordinal(), "%", value + ""));

        value = defaults.read("LAUDO_AB_FUNCAO_DIASTOLICA");
        // When a diastolic result was saved, its text replaces the default row label.
        funcoes.add(new Funcao(value != null ? value.toString() : "Função diastólica", TypeFuncao.TEXTVIEW.ordinal(), -1, -1));

        isChecked = false;
        value = defaults.read("LAUDO_AB_CONTRATILIDADE_SEGMENTAR");
        if (value != null) isChecked = Boolean.parseBoolean(value.toString());

        funcoes.add(new Funcao("Contratilidade segmentar normal", TypeFuncao.SWITCH.ordinal(), -1, -1, isChecked));

        CustomFuncaoAdapter adapter = new CustomFuncaoAdapter(getActivity(), funcoes);

        list.setAdapter(adapter);
        list.setClickable(true);

        // Positions follow the insertion order above: 0 to 2 are the categories and 6 is the
        // diastolic row. Taps on positions 3, 4, 5 and 7 do nothing here, and inserting a row
        // before position 6 would shift that mapping.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    buildNext(titles[position], 1, HIPOCINESIA);
                } else if (position == 1) {
                    buildNext(titles[position], 2, ACINESIA);
                } else if (position == 2) {
                    buildNext(titles[position], 3, DISCINESIA);
                } else if (position == 6) { //funcao diastolica
                    // Rows are filtered by the two fixed ids joined with AND, and the resulting
                    // list is passed as NIVEL_DOIS.
                    ArrayList<HashMap<String, String>> niveis = new DBHelperABFuncoes(getActivity())
                            .where("funcao_id", "=", 4, "AND")
                            .where("funcao_local_id", "=", 29).execute();
                    Intent intent = new Intent(getActivity(), LaudarABFuncaoDoisActivity.class);
                    intent.putExtra("NIVEL_DOIS", niveis);
                    intent.putExtra("TITLE", "Função diastólica");
                    intent.putExtra("IS_DIASTOLE", true);
                    startActivity(intent);
                }
            }
        });
    }
}
