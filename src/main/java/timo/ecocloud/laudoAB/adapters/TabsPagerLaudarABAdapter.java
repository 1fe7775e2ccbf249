/*
 * Supplies the six tabs of the AB report screen and reacts to tab changes. getItem builds a new
 * fragment for each position and hands it the consulta_id and the full patient JSON. It also keeps
 * the observation and LaudarIDFragment instances for onPageSelected, which therefore relies on
 * getItem having built them first. Selecting the observation tab refreshes its adapter and may
 * start a help screen, while selecting the ID tab moves pending phrases from
 * LaudarABActivity.frases into its text field. The constructor resets the static observacoes list
 * that CustomValvasAdapter fills.
 */
package timo.ecocloud.laudoAB.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.HoldStepsActivity;
import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.commons.adapters.TabsPageLaudar;
import timo.ecocloud.laudoAB.activities.LaudarABActivity;
import timo.ecocloud.laudoAB.fragments.LaudarABObsFragment;
import timo.ecocloud.laudoAB.fragments.LaudarABValvasFragment;
import timo.ecocloud.laudoAB.fragments.LaudarFuncaoFragment;
import timo.ecocloud.laudoAB.fragments.LaudarIDFragment;
import timo.ecocloud.laudoAB.fragments.LaudarMedidasABFragment;
import timo.ecocloud.laudoAB.fragments.LaudarPericardioFragment;
import timo.ecocloud.supports.MedidasManager;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class TabsPagerLaudarABAdapter extends TabsPageLaudar {
    /**
     * Tab positions in tabTitles that getItem and onPageSelected treat specially.
     */
    private static final int ABA_OBSERVACAO = 3;
    private static final int ABA_ID = 5;
    private Context mContext;
    private JSONObject dadosPaciente;
    /**
     * The fragment created most recently; onPageSelected uses its activity to close the keyboard.
     */
    private Fragment fragment;
    private Fragment fragmentObs;
    private Fragment fragmentId;
    /**
     * Shared with CustomValvasAdapter, which adds and removes entries on switch clicks. Each new
     * adapter replaces it with an empty list.
     */
    public static LinkedList<HashMap<String, AdapterObservacao.Observacoes>> observacoes;
    /**
     * False after construction, and set to true once the tab at ABA_ID is selected.
     */
    public static Boolean isAccessID;

    public TabsPagerLaudarABAdapter(Context context, FragmentManager fm, JSONObject dadosPaciente) {
        super(fm);
        tabTitles = new String[]{"Medidas", "Valvas", "Função", "Observações", "Pericárdio", "Impressão Diagnóstica"};
        // pageCount follows the title array, so positions run from 0 to 5.
        pageCount = tabTitles.length;
        this.dadosPaciente = dadosPaciente;
        mContext = context;
        isAccessID = false;
        observacoes = new LinkedList<>();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle b = new Bundle();
        // A new fragment is made on every call, and only the observation and ID fragments are also
        // kept in their own fields.
        switch (position) {
            case 0:
                fragment = new LaudarMedidasABFragment();
                break;
            case 1:
                fragment = new LaudarABValvasFragment();
                break;
            case 2:
                fragment = new LaudarFuncaoFragment();
                break;
            case ABA_OBSERVACAO:
                fragment = fragmentObs = new LaudarABObsFragment();
                ((LaudarABObsFragment) fragment).setAdapter(mContext);
                break;
            case 4:
                fragment = new LaudarPericardioFragment();
                break;
            case ABA_ID:
                fragment = fragmentId = new LaudarIDFragment();
        }

        // If dadosPaciente has no consulta_id, getString throws, the trace is printed and the
        // fragment is returned without arguments.
        try {
            b.putString("laudo_id", dadosPaciente.getString("consulta_id"));
            b.putString("dadosPaciente", dadosPaciente.toString());
            fragment.setArguments(b);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case ABA_OBSERVACAO:
                ((LaudarABObsFragment) fragmentObs).setAdapter(mContext);
                UserDefaults userDefaults = new UserDefaults(mContext);
                // The help screen is started on every selection of this tab for as long as the
                // ADICIONAR_OBS key is absent from the default store.
                if (!userDefaults.hasKey("ADICIONAR_OBS")) {
                    Intent intent = new Intent(mContext, HoldStepsActivity.class);
                    intent.putExtra("LAYOUT_KEY", R.layout.step_adicionar_laudo);
                    mContext.startActivity(intent);
                }

                break;
            case ABA_ID:
                isAccessID = true;
                // Pending phrases are appended one per line after the field's current text, which
                // first gets a closing newline if it lacks one: "abc" plus ["p1","p2"] becomes
                // "abc\np1\np2\n". The list is then replaced by an empty one, so the same phrases
                // are not appended again on the next visit.
                if (LaudarABActivity.frases.size() > 0) {
                    LaudarIDFragment idFragment = ((LaudarIDFragment) this.fragmentId);

                    StringBuilder text = new StringBuilder();
                    text.append(idFragment.getEtId().getText());
                    if (text.length() > 0 && text.charAt(text.length() - 1) != '\n')
                        text.append('\n');

                    for (String fraseId : LaudarABActivity.frases) {
                        text.append(fraseId);
                        text.append('\n');
                    }

                    LaudarABActivity.frases = new LinkedList<>();
                    idFragment.getEtId().setText(text);
                }

                // Runs on every selection of the ID tab, after any phrase merge.
                Utils.getHashMapIndiceMassa(
                        mContext,
                        new UserDefaults(mContext, ActivityLaudar.UD_LAUDO),
                        ListaMedidasActivity.Medidas.values(),
                        dadosPaciente,
                        new MedidasManager(mContext));
                break;
        }

        // Runs for every selected position and uses the activity of the fragment last built by
        // getItem.
        Utils.closeKeyboard(fragment.getActivity());
    }
}
