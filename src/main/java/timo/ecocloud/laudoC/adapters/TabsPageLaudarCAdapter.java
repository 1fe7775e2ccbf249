package timo.ecocloud.laudoC.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

import timo.ecocloud.HoldStepsActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.commons.adapters.TabsPageLaudar;
import timo.ecocloud.laudoC.fragments.ComentariosCFragment;
import timo.ecocloud.laudoC.fragments.FrasesCFragment;
import timo.ecocloud.laudoC.fragments.LaudarMedidasCFragment;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

/**
 * Adapter para gerenciar os fragments da tela de Laudar.
 *
 * */
public class TabsPageLaudarCAdapter extends TabsPageLaudar {
    private static final int ABA_COMENTARIOS = 2;
    public static LinkedList<HashMap<String, AdapterObservacao.Observacoes>> frases;
    private Fragment fragment, fragmentComments;
    private Context mContext;
    private JSONObject dadosPaciente;

    /**
     * Construtor da classe.
     *
     * @param fm      Gerenciador de fragments.
     * @param dados   Dados do Paciente.
     */
    public TabsPageLaudarCAdapter(Context context, FragmentManager fm, JSONObject dados) {
        super(fm);
        tabTitles = new String[]{"Medidas", "Frases", "Comentários"};
        pageCount = tabTitles.length;

        this.dadosPaciente = dados;
        this.mContext = context;
        frases = new LinkedList<>();
    }

    /**
     * Cria os fragments pelo indice da tab.
     *
     * @param position Posição da Tab selecionada.
     *
     * @return Fragment.
     * */
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();

        switch (position) {
            case 0: fragment = new LaudarMedidasCFragment(); break;
            case 1: fragment = new FrasesCFragment(); break;
            case ABA_COMENTARIOS: fragment = fragmentComments = new ComentariosCFragment(); break;
        }

        bundle.putString("dadosPaciente", dadosPaciente.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Chamado ao selecionar uma Tab.
     *
     * @param position Posição da Tab selecionada.
     * */
    @Override
    public void onPageSelected(int position) {
        // Ao abrir a  tela de comentários, é preciso atualizar a lista de comentários.
        if (position == ABA_COMENTARIOS) {
            ((ComentariosCFragment) fragmentComments).setAdapter(mContext);

            UserDefaults preferences = new UserDefaults(mContext);
            // Ao abrir a aba de Comentários pela primeira vez, é exibido uma tela introdutória.
            if (!preferences.hasKey("ADICIONAR_OBS_LAUDO_C")) {
                Intent intent = new Intent(mContext, HoldStepsActivity.class);
                intent.putExtra("LAYOUT_KEY", R.layout.step_adicionar_laudo);
                intent.putExtra("LAUDAR_C", true);
                mContext.startActivity(intent);
            }
        }
        Utils.closeKeyboard(fragment.getActivity());
    }
}
