/*
 * Lists every stored phrase row as a selectable pattern. onCreateView reads all rows from
 * DBHelperDFrases, turns each row into a CustomPadroesAdapter.Padrao and gives the list to that
 * adapter on the ListView; an empty table gives an empty list.
 */
package timo.ecocloud.laudoD.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.laudoD.adapters.CustomPadroesAdapter;
import timo.ecocloud.laudoD.dbs.DBHelperDFrases;

public class LaudarPadroesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_lv_laudar_funcao, container, false);
        ListView listView = view.findViewById(R.id.laudar_funcao_lv);

        List<CustomPadroesAdapter.Padrao> padroes = new ArrayList<>();
        List<HashMap<String, String>> list = new DBHelperDFrases(getActivity()).all();
        for (HashMap<String, String> map: list) {
            // Integer.parseInt throws NumberFormatException when either id column is null or not
            // an integer, so every row must hold both ids.
            CustomPadroesAdapter.Padrao padrao = new CustomPadroesAdapter.Padrao(
                    Integer.parseInt(map.get("frase_condicao_id")),
                    Integer.parseInt(map.get("versao_frase_id")),
                    map.get("condicao"),
                    map.get("comentario"));
            padroes.add(padrao);
        }
        CustomPadroesAdapter adapter = new CustomPadroesAdapter(getActivity(), padroes);
        listView.setAdapter(adapter);
        listView.setClickable(true);

        return view;
    }
}
