/*
 * Builds one HorariosFragment per clinic tab. getItem reads the clinic at the same position in the
 * stored UserClinicsTAG JSON and passes the fragment only the consultas whose medico_clinica_id
 * matches it. consultas is public and must be assigned before the pager requests pages. With no
 * tab titles, the constructor clears CLINICA_WRITED, starts SplashActivity and finishes the
 * activity, leaving pCount at zero so no pages are created.
 */
package timo.ecocloud.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.SplashActivity;
import timo.ecocloud.fragments.AgendaFragment;
import timo.ecocloud.fragments.HorariosFragment;
import timo.ecocloud.supports.UserDefaults;

public class TabsPagerHorariosAdapter extends FragmentStatePagerAdapter {
    private List<String> tabTitles;
    private int pCount;
    private Context mContext;
    /**
     * Full appointment list for all clinics, filtered per tab in getItem.
     */
    public JSONArray consultas;
    AgendaFragment mAgendaFragment;
    /**
     * Rebuilt on every getItem call, so it holds the list of whichever page was built last.
     */
    public JSONArray jsonFilterConsults;

    public TabsPagerHorariosAdapter(FragmentManager fragmentManager, ArrayList<String> tabTitles, Activity c, AgendaFragment agendaFragment) {
        super(fragmentManager);
        // An empty title list sends the user back to SplashActivity with CLINICA_WRITED set false.
        if(tabTitles.size() == 0) {
            new UserDefaults(c).write("CLINICA_WRITED", false);
            c.startActivity(new Intent(c, SplashActivity.class));
            c.finish();
        } else {
            this.tabTitles = tabTitles;
            pCount = this.tabTitles.size();
            mContext = c;
            mAgendaFragment = agendaFragment;
        }
    }

    @Override
    public int getCount() {
        return pCount;
    }

    @Override
    public Fragment getItem(int position) {
        HorariosFragment horariosFragment = new HorariosFragment();
        UserDefaults userDefaults;
        userDefaults = new UserDefaults(mContext);
        JSONArray userClinics = new JSONArray();
        try {
            userClinics = new JSONArray((String) userDefaults.read("UserClinicsTAG"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Tab position n maps to the nth stored clinic, so the tab titles must follow the same
            // order as UserClinicsTAG.
            JSONObject clinic = userClinics.getJSONObject(position);
            jsonFilterConsults = new JSONArray();

            for(int i = 0; i < consultas.length(); i++) {
                JSONObject consulta = consultas.getJSONObject(i);

                // Uses equals on the raw JSON values, so a numeric id and a string with the same
                // digits do not match. With clinic id 7, only consultas whose medico_clinica_id is
                // also numeric 7 are kept.
                if(consulta.get("medico_clinica_id").equals(clinic.get("medico_clinica_id"))) {
                    jsonFilterConsults.put(consulta);
                }
            }
            horariosFragment.setPosition(position);

            horariosFragment.setConsultas(jsonFilterConsults);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return horariosFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
