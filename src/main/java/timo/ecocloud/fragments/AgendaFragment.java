/*
 * Shows one day's appointments as one tab per clinic. Online, GetAgenda posts the token and date
 * to the agenda endpoint. On success it stores the clinics through saveData, which builds the
 * pager in loadClinics. It then runs checkPaymentStatus once and puts the date in the action bar
 * title. Its onFinally starts GetConsultas, which builds the calendar dialog and highlights dates,
 * and GetSign, which stores the signature. Offline, the same JSON handling runs on the response
 * cached in DBHelperAgendaOffline for that date. The static currentPage and the
 * isGettingPaymentStatus flag carry state across these steps.
 */
package timo.ecocloud.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.roomorama.caldroid.CaldroidFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.MainActivity;
import timo.ecocloud.R;
import timo.ecocloud.adapters.TabsPagerHorariosAdapter;
import timo.ecocloud.supports.GetAgendaOffline;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class AgendaFragment extends Fragment {
    
    /**
     * Static, so the selected tab survives into the next AgendaFragment instance. It is written by
     * the page listener in GetConsultas and reapplied once a new agenda is shown.
     */
    private static int currentPage = 0;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabsStrip;
    private MainActivity mainActivity;
    
    /**
     * Lets checkPaymentStatus run at most once per created view. It is set true here and cleared
     * inside checkPaymentStatus itself.
     */
    private boolean isGettingPaymentStatus;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_agenda, container, false);

        // load data from bundle
        final Calendar date = (Calendar) this.getArguments().getSerializable("DATE_SELECTED");
        // The host activity must be a MainActivity, because the drawer, the action bar and the
        // calendar dialog are all reached through it.
        this.mainActivity = (MainActivity) this.getActivity();

        // Initialize the ViewPager
        viewPager = (ViewPager) rootView.findViewById(R.id.pagerHorarios);

        // Tabs, bound to the ViewPager once the clinics are loaded
        tabsStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabsHorarios);
        
        isGettingPaymentStatus = true;

        // A connection means fresh data over the network; without one, only a response cached for
        // this exact date can be shown.
        if(Utils.checkIfConnected(this.getActivity())) {
            try {
                // The GetAgenda constructor builds and starts the request itself, so the created
                // object is not kept.
                new GetAgenda(this, date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // Gives a yyyy-MM-dd string with zero-padded month and day, the same shape GetAgenda
            // sends as "date". The cache is matched against this string.
            String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
            // Only the first matching row is used, even if several rows hold this date.
            ArrayList<HashMap<String, String>> rows = new DBHelperAgendaOffline(this.getActivity()).where(DBHelperAgendaOffline.DATE, "=", formattedDate).execute();
            if(rows.size() > 0) {
                JSONObject object = null;
                try {
                    // The JSON column holds a whole agenda response, so it goes through the same
                    // saveData and payment steps as a live response.
                    object = new JSONObject(rows.get(0).get(DBHelperAgendaOffline.JSON));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saveData(object);
                if(isGettingPaymentStatus) {
                    checkPaymentStatus(object);
                }

                // Splitting on "de " and rejoining the first two pieces keeps the text up to the
                // second "de ". In the pt-BR FULL pattern, what is dropped is the year.
                String newDate = DateFormat.getDateInstance(DateFormat.FULL, new Locale("pt", "BR")).format(date.getTime());

                if (this.mainActivity.getmNavigationDrawerFragment().actionBar != null) {
                    String[] dateSplit = newDate.split("de ");
                    String splitedDate = dateSplit[0] + "de " + dateSplit[1];
                    this.mainActivity.getmNavigationDrawerFragment().actionBar.setTitle(splitedDate);
                    // The adapter was attached in loadClinics a few steps earlier, so the stored
                    // tab index can now be applied.
                    viewPager.setCurrentItem(currentPage);
                }

            }
            else {
                // No connection and no cached agenda for this date, so there is nothing to show.
                Toast.makeText(this.getActivity(), "Você precisa estar conectado a internet para receber dados de sua agenda.", Toast.LENGTH_LONG).show();
            }
        }

        return rootView;
    }

    /**
     * Reads "1"/"0" flags and two date strings from the agenda JSON and lets Utils build a
     * message. Only when pagamento_status is "0" and the message is non-empty does it show the
     * message and switch the drawer to item 8. A missing key throws, and the exception is caught
     * and printed.
     */
    private void checkPaymentStatus(JSONObject json) {
        // Cleared before any parsing, so a response with missing fields still will not trigger
        // another check.
        isGettingPaymentStatus = false;
        try {
            boolean isTrial = json.getString("is_trial").equals("1");
            boolean isExpiredTrial = json.getString("expired_trial").equals("1");
            boolean waitinig_payment = json.getString("waitinig_payment").equals("1");
            // Note the sense: true when the status is "0", unlike the other flags, which test for
            // "1".
            boolean status_pagamento = json.getString("pagamento_status").equals("0");
            String trial_finish = json.getString("trial_finish");
            String ultima_cobranca = json.getString("ultima_cobranca");

            String mensagePagament = Utils.checkPaymentStatus(isExpiredTrial, isTrial, trial_finish, ultima_cobranca, waitinig_payment, status_pagamento);

            if (status_pagamento && mensagePagament.length() > 0) {
                Toast.makeText(this.getActivity(), mensagePagament, Toast.LENGTH_LONG).show();
                this.mainActivity.getmNavigationDrawerFragment().selectItem(8);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the raw "clinicas" string under "UserClinicsTAG" and then builds the tabs from that
     * stored copy. If "clinicas" is missing, the tabs are not rebuilt at all.
     */
    private void saveData(JSONObject json) {
        UserDefaults userDefaults = new UserDefaults(this.getContext());
        try {
            userDefaults.write("UserClinicsTAG", json.getString("clinicas"));
            loadClinics(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the stored clinic list into tab titles and attaches a new adapter that holds this
     * response's "consultas". When "consultas" is absent, it shows a toast and returns before
     * touching the pager, so the pager keeps whatever adapter it had.
     */
    private void loadClinics(JSONObject json) {
        UserDefaults userDefaults = new UserDefaults(this.getContext());
        JSONArray clinics = new JSONArray();
        try {
            // If the stored text fails to parse, clinics stays an empty array and the adapter gets
            // zero titles.
            clinics = new JSONArray((String) userDefaults.read("UserClinicsTAG"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> clinicsName = new ArrayList();

        for(int i = 0; i < clinics.length(); i++) {
            try {
                JSONObject clinic = clinics.getJSONObject(i);
                // An entry without "clinica" is skipped, so the title list can be shorter than the
                // clinic array.
                String clinica_name = clinic.get("clinica").toString();
                clinicsName.add(clinica_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        TabsPagerHorariosAdapter mAdapterHorario = new TabsPagerHorariosAdapter(this.getFragmentManager(), clinicsName, this.getActivity(),this);
        try {
            mAdapterHorario.consultas = json.getJSONArray("consultas");
        } catch (JSONException e) {
            Toast.makeText(this.getContext(), "Sem consultas para esta data", Toast.LENGTH_SHORT).show();
            return;
        }
        viewPager.setAdapter(mAdapterHorario);
        // Keeps two pages on each side of the current tab alive.
        viewPager.setOffscreenPageLimit(2);
        tabsStrip.setViewPager(viewPager);
        tabsStrip.setTextColor(getResources().getColor(R.color.customColorBlueDark));
        tabsStrip.setTextSize(30);
    }

    /**
     * Posts the token to the signature endpoint and, on success, caches "assinatura" and "name"
     * under USER_SIGN_64 and USER_NAME_DR for other screens. A failed response leaves both keys
     * unchanged and shows nothing.
     */
    private class GetSign {
        private final String URL_ASSINATURA = timo.ecocloud.supports.WSConfig.URL_BUSCAR_ASSINATURA;

        public GetSign(Context context) {

            UserDefaults userDefaults = new UserDefaults(context);

            JSONObject json = new JSONObject();
            try {
                json.put("token", userDefaults.read("UserTokenTAG"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Post post = new Post(URL_ASSINATURA);
            post.setBody(json);

            Request request = new Request(post);
            request.setListener(new ResultClassCustom(getActivity(), R.string.app_name, "Buscando dados...") {

                private String assinatura;
                private String name;

                @Override
                public void onSuccess(JSONObject response, boolean wasSuccessful) throws Exception {
                    if (wasSuccessful) {
                        assinatura = response.getString("assinatura");
                        name = response.getString("name");

                        userDefaults.write("USER_SIGN_64", assinatura);
                        userDefaults.write("USER_NAME_DR", name);
                    }
                }

                @Override
                public void onPreExecute() {

                }
            });
            request.execute();
        }
    }

    /**
     * Fetches the clinics with their work periods and booked dates. It installs a Caldroid dialog
     * on MainActivity with those dates highlighted for the current tab, and re-does this whenever
     * the tab changes.
     */
    private class GetConsultas {
        private final String URL_CLINICAS_DISPONIVELS = timo.ecocloud.supports.WSConfig.URL_CLINICAS_DISPONIVEIS;

        public GetConsultas(Context context) {

            UserDefaults userDefaults = new UserDefaults(context);

            JSONObject json = new JSONObject();
            try {
                json.put("token", userDefaults.read("UserTokenTAG"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Post post = new Post(URL_CLINICAS_DISPONIVELS);
            post.setBody(json);

            Request request = new Request(post);
            request.setListener(new ResultClassCustom(getActivity(), R.string.app_name, "Buscando dados...") {

                private JSONArray clinicas;

                @Override
                public void onSuccess(JSONObject response, boolean wasSuccessful) throws Exception {
                    if (wasSuccessful) {
                        // Kept as a field of the listener, so setSelectDate and the page listener
                        // below read the same array.
                        clinicas = response.getJSONArray("clinicas");

                        // init dialog fragment
                        CaldroidFragment dialogCaldroidFragment = new CaldroidFragment();
                        dialogCaldroidFragment.setCancelable(false);

                        // Setup arguments
                        Bundle bundle = new Bundle();

                        dialogCaldroidFragment.setArguments(bundle);
                        // MainActivity owns the dialog. This fragment only replaces it and marks
                        // its dates.
                        mainActivity.setDialogCaldroidFragment(dialogCaldroidFragment);

                        setSelectDate();

                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Saved so the next agenda load, in this or a new fragment,
                                // reopens on the same tab.
                                currentPage = position;

                                // A fresh dialog replaces the previous one on each tab change, and
                                // only the newly selected clinic's dates are then marked.
                                CaldroidFragment dialogCaldroidFragment = new CaldroidFragment();
                                dialogCaldroidFragment.setCancelable(false);

                                // Setup arguments
                                Bundle bundle = new Bundle();

                                dialogCaldroidFragment.setArguments(bundle);
                                mainActivity.setDialogCaldroidFragment(dialogCaldroidFragment);

                                setSelectDate();
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                    else {
                        Toast.makeText(context, "Erro ao solicitar dados", Toast.LENGTH_SHORT).show();
                    }
                }

                // Clears earlier marks, then takes the clinic at the same index as the current
                // tab. Every consultation date under all of its "expedientes" gets white text on a
                // blue background. Tabs and this array are matched by position only.
                public void setSelectDate() {

                    mainActivity.getDialogCaldroidFragment().clearSelectedDates();

                    try {
                        if(clinicas.length() > 0) {
                            // With tab index 1, this is the second clinic in "clinicas"; an index
                            // past the end throws and is caught below.
                            JSONObject clinica = clinicas.getJSONObject(viewPager.getCurrentItem());
                            JSONArray expedientes = clinica.getJSONArray("expedientes");
                            for (int i = 0; i < expedientes.length(); i++) {

                                JSONObject expediente = expedientes.getJSONObject(i);
                                JSONArray consultas = expediente.getJSONArray("consultas");
                                for (int j = 0; j < consultas.length(); j++) {
                                    JSONObject consulta = consultas.getJSONObject(j);
                                    // The date must be yyyy-MM-dd. A parse failure leaves the
                                    // dates already marked and skips the rest.
                                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(consulta.getString("data_consulta"));

                                    Drawable blue = ContextCompat.getDrawable(getContext(), R.color.customColorBlue);

                                    mainActivity.getDialogCaldroidFragment().setTextColorForDate(R.color.caldroid_white, date);
                                    mainActivity.getDialogCaldroidFragment().setBackgroundDrawableForDate(blue, date);
                                }
                            }
                        }
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPreExecute() {

                }
            });
            request.execute();
        }
    }

    /**
     * The whole request lives in the constructor: refresh the offline cache, post the agenda
     * query, then apply the result to this fragment.
     */
    public class GetAgenda {
        private Activity activity;

        public GetAgenda(final Fragment fragment, final Calendar date) throws JSONException {

            // The offline table is dropped before the date is handed to GetAgendaOffline.
            new DBHelperAgendaOffline(getActivity()).dropTable();
            new GetAgendaOffline().getAgendaForDate(date, getActivity());

            this.activity = fragment.getActivity();

            UserDefaults userDefaults = new UserDefaults(this.activity);

            final JSONObject json = new JSONObject();
            json.put("token", userDefaults.read("UserTokenTAG"));
            json.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
            // Sends "verificarAssinatura" as "1" along with the token and the yyyy-MM-dd date.
            json.put("verificarAssinatura","1");

            Post post = new Post(timo.ecocloud.supports.WSConfig.URL_AGENDA);
            post.setBody(json);

            Request request = new Request(post);
            request.setListener(new ResultClassCustom(activity, R.string.app_name, "Buscando dados...") {
                @Override
                public void onSuccess(JSONObject response, boolean wasSuccessful) throws Exception {

                    String msg;

                    if (wasSuccessful) {
                        // A non-empty "erro" field shows the server's "message" in a dialog and
                        // returns early, so the closing toast is not shown.
                        if (response.has("erro") && response.get("erro").toString().length() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("EcoCloud");
                            builder.setMessage(response.getString("message"));
                            builder.create().show();
                            return;
                        }
                        else {

                            // Throws if "versions" is absent. The exception leaves onSuccess,
                            // whose signature declares it.
                            JSONObject versoesAndroid = response.getJSONObject("versions");
                            String appVersion = versoesAndroid.getString("android_version");

                            String isShowHeader = response.getString("cabecalho");
                            userDefaults.write("IS_SHOW_HEADER",isShowHeader);

                            // The first response stores the server version as the local baseline.
                            // Later responses are compared as floats: stored "1.2" against server
                            // "1.3" gives 1.3 > 1.2, so the update toast appears.
                            if (userDefaults.hasKey("AppVersion")) {
                                float version = Float.parseFloat(String.valueOf(userDefaults.read("AppVersion")));
                                if (Float.parseFloat(appVersion) > version) {
                                    Toast.makeText(getActivity(), "Versão desatualizada. Por favor atualize o seu aplicativo para obter melhorias e novas funcionalidades.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                userDefaults.write("AppVersion", appVersion);
                            }

                            saveData(response);
                            if (isGettingPaymentStatus) {
                                checkPaymentStatus(response);
                            }

                            // On success, msg ends up as the full pt-BR date, which the final
                            // toast shows. On failure it is the error text.
                            msg = DateFormat.getDateInstance(DateFormat.FULL, new Locale("pt", "BR")).format(date.getTime());
                            if (mainActivity.getmNavigationDrawerFragment().actionBar != null) {
                                String[] dateSplit = msg.split("de ");
                                String splitedDate = dateSplit[0] + "de " + dateSplit[1];
                                mainActivity.getmNavigationDrawerFragment().actionBar.setTitle(splitedDate);
                                viewPager.setCurrentItem(currentPage);
                            }
                        }
                    }
                    else {
                        msg = "Erro ao solicitar dados.";
                    }
                    Toast.makeText(GetAgenda.this.activity, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinally() {
                    super.onFinally();
                    new GetConsultas(getContext());
                    new GetSign(getContext());
                }
            });
            request.execute();
        }
    }

}
