/*
 * Supplies the three report tab pages, Medidas, Padrões and Editar, and gives each one the patient
 * data as a JSON string argument. When the Editar page is selected, it reads the dfrases records
 * marked selected. It hands the Editar fragment either that one pattern, or an id of -1 when none
 * or several are selected, and then asks the fragment to refresh. The keyboard is closed on every
 * page change.
 */
package timo.ecocloud.laudoD.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import timo.ecocloud.commons.adapters.TabsPageLaudar;
import timo.ecocloud.laudoD.dbs.DBHelperDFrases;
import timo.ecocloud.laudoD.fragments.LaudarEditarFragment;
import timo.ecocloud.laudoD.fragments.LaudarMedidasDFragment;
import timo.ecocloud.laudoD.fragments.LaudarPadroesFragment;
import timo.ecocloud.supports.Utils;

public class TabsPageLaudarDAdapter extends TabsPageLaudar {

    /**
     * f is reassigned by every getItem call, while editar is set only in instantiateItem.
     */
    private Fragment f, editar;
    private JSONObject dadosPaciente;

    public TabsPageLaudarDAdapter(FragmentManager fm, JSONObject dadosPaciente) {
        super(fm);
        tabTitles = new String[]{"Medidas", "Padr\u00f5es", "Editar"};
        pageCount = tabTitles.length;
        this.dadosPaciente = dadosPaciente;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle b = new Bundle();

        switch (position) {
            case 0:
                f = new LaudarMedidasDFragment();
                break;
            case 1:
                f = new LaudarPadroesFragment();
                break;
            case 2:
                f = new LaudarEditarFragment();
                break;
        }
        // The JSON is passed as a string because Bundle has no JSONObject type, so the fragment
        // has to parse it back.
        b.putString("dadosPaciente", dadosPaciente.toString());
        f.setArguments(b);
        return f;

    }

    /** Keeps the Editar page the pager shows, whether getItem built it or the pager restored it with the activity. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof LaudarEditarFragment) editar = (Fragment) item;
        return item;
    }

    @Override
    public void onPageSelected(int position) {
        // A recreated activity restores its page before the pager has placed any
        if (editar == null) return;
        if(position == 2){
            ArrayList<HashMap<String, String>> results =
                    new DBHelperDFrases(editar.getActivity())
                            .where(DBHelperDFrases.SELECTED, "=", 1).execute();

            LaudarEditarFragment fragment = (LaudarEditarFragment) editar;
            // Example: two selected records, or none, fall to the else branch and send Padrao(-1).
            if(results.size() == 1){
                final HashMap<String, String> padraoHash =results.get(0);
                // EDITED is compared as the text "1", so the edited comment is used only for that
                // exact value; otherwise the original comentario is sent.
                String comentario = padraoHash.get(DBHelperDFrases.EDITED).equals("1") ?
                        padraoHash.get(DBHelperDFrases.COMENTARIO_EDITED) :
                        padraoHash.get(DBHelperDFrases.COMENTARIO);

                fragment.setPadrao(new CustomPadroesAdapter.Padrao(
                        Integer.parseInt(padraoHash.get(DBHelperDFrases.FRASE_CONDICAO_ID)),
                        Integer.parseInt(padraoHash.get(DBHelperDFrases.VERSAO_FRASE_ID)),
                        padraoHash.get(DBHelperDFrases.CONDICAO),
                        comentario
                ));
            }else
                fragment.setPadrao(new CustomPadroesAdapter.Padrao(-1));

            fragment.setValuesAndPadrao();
        }
        // Runs for every page position once editar is known, not just for the Editar page.
        Utils.closeKeyboard(editar.getActivity());
    }
}
