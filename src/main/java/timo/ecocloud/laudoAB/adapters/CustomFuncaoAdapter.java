/*
 * Builds one list row per Funcao item, choosing one of four widget layouts from the item's integer
 * type code, and saves whatever the user enters. Check boxes are read from and written to the
 * function table through DBHelperABFuncoes. Flags and ejection fraction values go to the
 * "UD_LAUDO_AB" UserDefaults store. When a finding is selected or cleared, its observation
 * sentence is added to or removed from the shared static TabsPagerLaudarABAdapter.observacoes
 * list. Text rows with a measure edit elements of the caller's DiastolicaMeasures list in place,
 * and Funcao is Parcelable so a set of rows can be handed to CalculosLaudoActivity.
 */
package timo.ecocloud.laudoAB.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import timo.ecocloud.CalculosLaudoActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.dbs.DBHelperABFuncoes;
import timo.ecocloud.pojos.DiastolicaMeasures;
import timo.ecocloud.supports.MedidasManager;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

/**
 * Each item's int type is compared with TypeFuncao ordinals, and every row view is inflated in
 * getView, so the layout id given to the superclass is never used.
 */
public class CustomFuncaoAdapter extends ArrayAdapter<CustomFuncaoAdapter.Funcao> {
    private final Activity activity;
    /**
     * When true, items typed CHECKBOX skip the database-backed check box branch and render through
     * the plain text branch instead.
     */
    private final boolean isDiastole;
    /**
     * Indexed by the same position as the adapter items; only the four-argument constructor sets
     * it, and rows whose has_masure is "1" read it.
     */
    private List<DiastolicaMeasures> diastMeasures;

    /**
     * Items store the ordinal, not the constant, so reordering these constants changes how
     * existing and parcelled items render.
     */
    public enum TypeFuncao {
        EDITEXT,
        CHECKBOX,
        SWITCH,
        TEXTVIEW;
    }

    private LayoutInflater inflater = null;
    /**
     * Value of Funcao.acao that sends check box clicks to the ventricular contractility handling
     * instead of a plain selected-flag update.
     */
    public static final int CONTRATILIDADE_VENTRICULAR = 1;

    /**
     * Points at the "UD_LAUDO_AB" store; the FE watcher opens a second instance with the same name
     * and writes through that.
     */
    private UserDefaults defaults;

    /**
     * Uses isDiastole false and leaves diastMeasures null, so items with has_masure "1" need the
     * four-argument constructor.
     */
    public CustomFuncaoAdapter(Activity activity, List<Funcao> resource) {
        this(activity, resource, false);
    }

    /**
     * Edits made in measure rows are written back into the elements of measures, matched by row
     * position.
     */
    public CustomFuncaoAdapter(Activity activity, List<Funcao> resource, boolean isDiastole, List<DiastolicaMeasures> measures) {
        this(activity, resource, isDiastole);
        diastMeasures = measures;
    }

    public CustomFuncaoAdapter(Activity activity, List<Funcao> resource, boolean isDiastole) {
        // The layout id of -1 is a placeholder, since getView never asks the superclass to inflate
        // a view.
        super(activity, -1, resource);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.isDiastole = isDiastole;
        this.defaults = new UserDefaults(activity, "UD_LAUDO_AB");
    }

    /**
     * Recycles the row through a ViewHolder, then fills it from the item by type: EDITEXT shows an
     * input field, SWITCH a switch, CHECKBOX a check box loaded from the database unless
     * isDiastole is set, and anything else a title with an optional measure field. It then
     * installs new click, switch and text listeners that capture this item and position, so every
     * rebind replaces the handlers left by the previous item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        View view = convertView;
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.line_medida, null);
            holder = new ViewHolder();
            holder.etMedida = (EditText) view.findViewById(R.id.line_et_medida);
            holder.tvTitle = (TextView) view.findViewById(R.id.line_tv_name);
            holder.sw = (Switch) view.findViewById(R.id.line_sw_medida);
            holder.checkBox = (CheckBox) view.findViewById(R.id.line_cb_medida);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // a reused row drops the watchers of the item it showed before
        holder.etMedida.removeTextChangedListener(holder.watcher);
        holder.etMedida.removeTextChangedListener(holder.measureWatcher);

        final Funcao funcao = getItem(position);
        // Where clauses are added to this helper while binding; the click handler later uses the
        // same instance for its non-contractility updates.
        final DBHelperABFuncoes abFuncoes = new DBHelperABFuncoes(getContext());

        //                      Entrada de texto
        if (funcao.type == TypeFuncao.EDITEXT.ordinal()) {
            holder.tvTitle.setText(funcao.titulo);
            holder.etMedida.setVisibility(View.VISIBLE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.sw.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.etMedida.setHint(funcao.hint);
            // Allows at most four characters, so "55.5" fits but "100.5" is cut to "100.".
            holder.etMedida.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(4)
                    });
            // The stored value is shown only when it parses to a number above zero; "null", empty
            // or zero clears the field. Any other text must parse as a float, so EDITEXT items
            // need a non-null value, which only the hint/value constructor sets.
            if (!funcao.value.equals("null") && !funcao.value.equals("") && Float.parseFloat(funcao.value) > 0) {
                holder.etMedida.setText(funcao.value);
            } else
                holder.etMedida.setText("");
        }
        //                      Switch
        else if (funcao.type == TypeFuncao.SWITCH.ordinal()) {
            holder.etMedida.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);
            holder.sw.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.sw.setVisibility(View.VISIBLE);
            holder.sw.setText(funcao.titulo);
            // The switch is set from the stored flag only after that key has been written once.
            if (defaults.hasKey("LAUDO_AB_CONTRATILIDADE_SEGMENTAR")){
                holder.sw.setChecked((Boolean) defaults.read("LAUDO_AB_CONTRATILIDADE_SEGMENTAR"));
            }
        }
        //                      CheckBox
        else if (funcao.type == TypeFuncao.CHECKBOX.ordinal() && !isDiastole) {
            // An idTres above zero narrows the query to one situation row; otherwise it matches on
            // function and location only, and the first row returned decides the state.
            if (funcao.idTres > 0) {
                abFuncoes.where("funcao_id", "=", funcao.idUm, "AND").where("funcao_local_id", "=", funcao.idDois, "AND").where("situacao_funcao_id", "=", funcao.idTres);
            } else {
                abFuncoes.where("funcao_id", "=", funcao.idUm, "AND").where("funcao_local_id", "=", funcao.idDois);
            }

            List<HashMap<String, String>> result = abFuncoes.execute();
            if (result.size() > 0) {
                HashMap<String, String> map = result.get(0);
                // A "selected" column value of "1" means checked; getState turns null into false.
                holder.checkBox.setChecked(getState(map.get("selected")));
            } else
                holder.checkBox.setChecked(false);


            // For this title, the flag that the contractility click handler writes at the end of
            // each click overrides the database state.
            if (funcao.titulo.equalsIgnoreCase("contratilidade ventricular direita diminuída")){
                if (defaults.hasKey("LAUDO_FUNCAO_CALCULO")){
                    holder.checkBox.setChecked((Boolean)defaults.read("LAUDO_FUNCAO_CALCULO"));
                }
            }

            holder.etMedida.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);
            holder.sw.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setText(funcao.titulo);
        }
        //                   Texto, com medida opcional
        else {
            // Only has_masure equal to "1" shows an input; is_cm only adds the "cm/s" hint, and
            // both paths load the same measure.
            if (funcao.has_masure != null && funcao.has_masure.equals("1")){
                holder.etMedida.setVisibility(View.VISIBLE);

                if (funcao.is_cm != null && funcao.is_cm.equals("1")){
                    holder.etMedida.setHint("cm/s");

                    // Positions past the end of the measures list, or with null elements, show no
                    // stored value.
                    if (position < diastMeasures.size()){
                        if (diastMeasures.get(position) != null) {
                            holder.etMedida.setText(diastMeasures.get(position).getValue());
                        }
                    }

                }else{
                    if (position < diastMeasures.size()){
                        if (diastMeasures.get(position) != null) {
                            holder.etMedida.setText(diastMeasures.get(position).getValue());
                        }
                    }
                }



                // Attached after setText, so loading the stored value does not fire a write back;
                // exceptions from the lookup or setValue are printed and the edit is dropped.
                holder.etMedida.addTextChangedListener(holder.measureWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        try{
                            diastMeasures.get(position).setValue(s.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                holder.etMedida.setVisibility(View.GONE);
            }
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.sw.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.tvTitle.setText(funcao.titulo);
        }

        // Installed on every row, but it only fires where the check box is visible, that is for
        // CHECKBOX items outside diastolic mode.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final DBHelperABFuncoes funcoes = new DBHelperABFuncoes(getContext());
                if (funcao.acao == CONTRATILIDADE_VENTRICULAR) {

                    // Rows with funcao_local_id 30 supply the sentence ids; the checked path reads
                    // index 1, so at least two such rows must exist.
                    ArrayList<HashMap<String, String>> list = funcoes.where("funcao_local_id", "=", 30).execute();

                    if (holder.checkBox.isChecked()) {

                        HashMap<String, String> m = list.get(1);
                        // Saved as a HashSet of the order position and the sentence id, so the two
                        // strings are kept with no order.
                        String position = Utils.getPositionToOrderID(getContext());
                        Set<String> positionAndFrase = new HashSet<>();
                        positionAndFrase.add(position);
                        positionAndFrase.add(m.get("frase_id").toString());
                        defaults.write("LAUDO_AB_CONTRATILIDADE_VENTRICULAR_ID", positionAndFrase);

                    } else {
                        defaults.remove("LAUDO_AB_CONTRATILIDADE_VENTRICULAR_ID");
                    }


                    // Built on every click but shown only when the box ends up checked; the
                    // negative button just closes it.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.app_name)
                            .setCancelable(false)
                            .setMessage("Inserir cálculos?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    List<Funcao> arrayList = new ArrayList<>();
                                    DBHelperABFuncoes funcoes = new DBHelperABFuncoes(getContext());
                                    // Takes the first row for situation ids 59, 60 and 61 and
                                    // seeds three EDITEXT items from their stored values. The
                                    // titles are the same strings that the text watcher's switch
                                    // maps back to those ids.
                                    HashMap<String, String> s2d = funcoes.where("situacao_funcao_id", "=", "59").execute().get(0);
                                    HashMap<String, String> tapse = funcoes.where("situacao_funcao_id", "=", "60").execute().get(0);
                                    HashMap<String, String> fac = funcoes.where("situacao_funcao_id", "=", "61").execute().get(0);

                                    arrayList.add(new Funcao("S' do VD", TypeFuncao.EDITEXT.ordinal(), "cm/s", s2d.get("value")));
                                    arrayList.add(new Funcao("TAPSE", TypeFuncao.EDITEXT.ordinal(), "mm", tapse.get("value")));
                                    arrayList.add(new Funcao("FAC", TypeFuncao.EDITEXT.ordinal(), "%", fac.get("value")));

                                    Intent intent = new Intent(getContext(), CalculosLaudoActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The raw cast is needed because putParcelableArrayList
                                    // expects an ArrayList of Parcelable, which Funcao implements.
                                    bundle.putParcelableArrayList("calculos", (ArrayList) arrayList);
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                }
                            }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert);

                    // Unchecking skips the dialog and, in a single update, resets selected to "0"
                    // and value to empty on the 59, 60 and 61 rows.
                    if (holder.checkBox.isChecked()) {
                        alertDialog.show();
                    } else {
                        DBHelperABFuncoes abFuncoes1 = new DBHelperABFuncoes(getContext());
                        abFuncoes1.setPrimaryKey("situacao_funcao_id");

                        HashMap<String, String> map0 = new HashMap<>();
                        map0.put("selected", "0");
                        map0.put("value", "");
                        abFuncoes1.update(map0, "(situacao_funcao_id=? OR situacao_funcao_id=? OR situacao_funcao_id=?)", new String[]{"59", "60", "61"});
                    }
                    // Written on both outcomes, and read back on rebind for the right-ventricle
                    // title to restore the box.
                    defaults.write("LAUDO_FUNCAO_CALCULO", holder.checkBox.isChecked());
                    Funcao.setContratilidadeVentricularToObs(holder.checkBox.isChecked(), getContext());
                } else {
                    // Without a situation id, rows are matched by function and location. A toast
                    // is shown only when the update reports success, the observation list is
                    // synced, and the hosting activity is then finished.
                    if (funcao.idTres <= 0) {
                        String selected = "0", msg = " removido de";
                        if (holder.checkBox.isChecked()) {
                            selected = "1";
                            msg = " adicionado em";
                        }

                        HashMap<String, String> map = new HashMap<>();
                        map.put("selected", selected);
                        boolean update = abFuncoes.update(map, "funcao_id= ? AND funcao_local_id= ?", new String[]{String.valueOf(funcao.idUm), String.valueOf(funcao.idDois)});
                        if (update) {
                            Toast.makeText(activity, funcao.titulo + msg + " Análise de contração segmento no laudo", Toast.LENGTH_SHORT).show();
                        }
                        addObs("funcao_id= ? AND funcao_local_id= ?", funcao.idUm, funcao.idDois);
                        activity.finish();
                    } else {
                        // With a situation id, the update and the observation lookup both match on
                        // location plus situation, and the activity stays open.
                        String selected = "0";
                        if (holder.checkBox.isChecked()) {
                            selected = "1";
                        }

                        HashMap map = new HashMap();
                        map.put("selected", selected);
                        abFuncoes.update(map, "funcao_local_id=? AND situacao_funcao_id=?", new String[]{String.valueOf(funcao.idDois), String.valueOf(funcao.idTres)});
                        addObs("funcao_local_id=? AND situacao_funcao_id=?", funcao.idDois, funcao.idTres);
                    }
                }
            }

            // Builds a WHERE clause from the fragment and binds the ints in order, then acts only
            // when exactly one row matches and its sentence is not empty. A checked box appends a
            // one-entry map keyed by the sentence; an unchecked one removes the first map that
            // holds that sentence as a key.
            private void addObs(String where, int... values) {
                DBHelperABFuncoes abFuncoes1 = new DBHelperABFuncoes(getContext());
                abFuncoes1.setWhere(new StringBuilder(" where ").append(where));
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    list.add(values[i]);
                }
                abFuncoes1.setValues(list);

                List<HashMap<String, String>> list1 = abFuncoes1.execute();
                HashMap<String, AdapterObservacao.Observacoes> map = new HashMap<>();

                if (list1.size() == 1) {
                    HashMap<String, String> map1 = list1.get(0);
                    String obs = map1.get("frase_observacao");
                    if (!"".equals(obs)) {
                        if (holder.checkBox.isChecked()) {
                            map.put(map1.get("frase_observacao"), new AdapterObservacao.Observacoes(Integer.parseInt(map1.get("situacao_funcao_id")), map1.get("frase_observacao"), map1.get("frase_id")));
                            TabsPagerLaudarABAdapter.observacoes.add(map);
                        } else {
                            int i = 0;
                            // The labelled break leaves both loops right after remove, so the list
                            // is never iterated again after it changes.
                            loop:
                            for (HashMap<String, AdapterObservacao.Observacoes> observacao : TabsPagerLaudarABAdapter.observacoes) {
                                for (String key : observacao.keySet()) {
                                    if (key.equals(map1.get("frase_observacao"))) {
                                        TabsPagerLaudarABAdapter.observacoes.remove(i);
                                        break loop;
                                    }
                                }
                                i++;
                            }
                        }
                    }

                }
            }
        });
        // Writes the flag that the SWITCH branch reads back on the next bind.
        holder.sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                defaults.write("LAUDO_AB_CONTRATILIDADE_SEGMENTAR", isChecked);
            }
        });

        // Attached after the field's text is set for this bind, so filling the row does not
        // trigger database or preference writes.
        holder.etMedida.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {






                    // Medida impresso de FE
                    if (funcao.titulo.contains("impso") || funcao.titulo.contains("ubjeti")) {
                        float fe;
                        try {
                            fe = Float.valueOf(s.toString());
                        } catch (NumberFormatException e) {
                            // Input such as "." or "-" leaves the stored FE unchanged until a
                            // number parses.
                            return; // "." or "-" typed first: no number yet
                        }

                        if (funcao.titulo.contains("impso")) {
                            defaults.write("MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON", fe);
                            defaults.write("LAUDO_FE_TYPE", "Simpson");
                        } else {
                            defaults.write("MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA", fe);
                            defaults.write("LAUDO_FE_TYPE", "Subjetiva");
                        }

                        // The percent becomes a fraction, so typing 55 passes 0.55 together with
                        // 15 to getRangeMedida.
                        float v = fe / 100f;
                        MedidasManager manager = new MedidasManager(getContext());
                        HashMap map = manager.getRangeMedida(15, v);
                        UserDefaults defaults1 = new UserDefaults(getContext(), "UD_LAUDO_AB");
                        // A non-empty MEDIDA_FRASE_ID stores LAUDO_AB_FE as the order position
                        // plus MEDIDA_FRASE_IMPRESSO; an empty one removes the key.
                        if (map.get("MEDIDA_FRASE_ID").toString().length() > 0) {
                            String position = Utils.getPositionToOrderID(getContext());
                            Set<String> positionAndFrase = new HashSet<>();
                            positionAndFrase.add(position);
                            positionAndFrase.add(map.get("MEDIDA_FRASE_IMPRESSO").toString());
                            defaults1.write("LAUDO_AB_FE", positionAndFrase);
                        } else {
                            defaults1.remove("LAUDO_AB_FE");
                        }
                    } else {
                        // Marks the row selected with the typed value and a unit; the switch pairs
                        // each title with situation id 59, 60 or 61, and other titles update
                        // nothing.
                        DBHelperABFuncoes abFuncoes1 = new DBHelperABFuncoes(getContext());
                        abFuncoes1.setPrimaryKey("situacao_funcao_id");

                        HashMap<String, String> map = new HashMap<>();
                        map.put("selected", "1");
                        map.put("value", s.toString());

                        switch (funcao.titulo) {
                            case "S' do VD":
                                map.put("unit", "cm/s");
                                abFuncoes1.update(map, "59");
                                break;
                            case "TAPSE":
                                map.put("unit", "mm");
                                abFuncoes1.update(map, "60");
                                break;
                            case "FAC":
                                map.put("unit", "%");
                                abFuncoes1.update(map, "61");
                                break;
                        }
                    }
                } else {
                    // Clearing an FE row stores -1 under its key, but LAUDO_FE_TYPE and
                    // LAUDO_AB_FE keep their earlier values.
                    if (funcao.titulo.contains("impso") || funcao.titulo.contains("ubjeti")) {
                        if (funcao.titulo.contains("impso")) {
                            defaults.write("MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON", -1);
                        } else {
                            defaults.write("MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA", -1);
                        }
                    }
                    // Clears selected and value for the three calculation titles and leaves their
                    // unit column as it was.
                    DBHelperABFuncoes abFuncoes1 = new DBHelperABFuncoes(getContext());
                    abFuncoes1.setPrimaryKey("situacao_funcao_id");

                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("selected", "0");
                    map2.put("value", "");

                    switch (funcao.titulo) {
                        case "S' do VD":
                            abFuncoes1.update(map2, "59");
                            break;
                        case "TAPSE":
                            abFuncoes1.update(map2, "60");
                            break;
                        case "FAC":
                            abFuncoes1.update(map2, "61");
                            break;
                    }
                }
            }
        });

        return view;
    }

    /**
     * String concatenation accepts any object: "1" gives true, null gives false, and non-integer
     * text throws NumberFormatException.
     */
    public static boolean getState(Object v) {
        return v != null && Integer.parseInt("" + v) == 1;
    }

    /**
     * Keeps the two watchers so the next bind of this recycled view can remove them before adding
     * its own.
     */
    public static class ViewHolder {
        public EditText etMedida;
        public Switch sw;
        public CheckBox checkBox;
        public TextView tvTitle;
        public TextWatcher watcher, measureWatcher;
    }

    /**
     * Describes one row; each constructor sets a different subset of fields, and the rest stay at
     * zero, null or false.
     */
    public static class Funcao implements android.os.Parcelable {
        public String titulo;
        /**
         * Holds a TypeFuncao ordinal, which getView compares directly.
         */
        public int type;
        public int acao;
        public String hint;
        /**
         * Used in queries as funcao_id; idDois is matched as funcao_local_id and idTres as
         * situacao_funcao_id.
         */
        public int idUm;
        public int idDois;
        /**
         * Zero or less means no situation row, which changes both the load query and the click
         * update.
         */
        public int idTres;
        public String value;
        public boolean selected;
        /**
         * Checked as the string "1"; null counts as off.
         */
        public String has_masure;
        public String is_cm;
        public int measure;
        public int cm;

        public Funcao(String titulo, int type, int idUm, int idDois) {
            this.titulo = titulo;
            this.type = type;
            this.idUm = idUm;
            this.idDois = idDois;
        }

        public Funcao(String titulo, int type, int idUm, int idDois, boolean selected) {
            this.titulo = titulo;
            this.type = type;
            this.idUm = idUm;
            this.idDois = idDois;
            this.selected = selected;
        }

        public Funcao(int type, int idUm, int idDois, int idTres, String titulo) {
            this.titulo = titulo;
            this.type = type;
            this.idUm = idUm;
            this.idDois = idDois;
            this.idTres = idTres;
        }

        public Funcao(int type, int idUm, int idDois, int idTres, String titulo, String has_measure, String is_cm) {
            this.titulo = titulo;
            this.type = type;
            this.idUm = idUm;
            this.idDois = idDois;
            this.idTres = idTres;
            this.has_masure = has_measure;
            this.is_cm = is_cm;
        }

        public Funcao(String titulo, int type, int acao, int idUm, int idDois, boolean selected) {
            this.titulo = titulo;
            this.type = type;
            this.acao = acao;
            this.idUm = idUm;
            this.idDois = idDois;
            this.selected = selected;
        }

        public Funcao(String titulo, int type, String hint, String value) {
            this.titulo = titulo;
            this.type = type;
            this.hint = hint;
            this.value = value;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, so both methods must change
         * together.
         */
        protected Funcao(Parcel in) {
            titulo = in.readString();
            type = in.readInt();
            acao = in.readInt();
            hint = in.readString();
            idUm = in.readInt();
            idDois = in.readInt();
            idTres = in.readInt();
            value = in.readString();
            has_masure = in.readString();
            is_cm = in.readString();
            measure = in.readInt();
            cm = in.readInt();
            selected = in.readByte() != 0;
        }

        /**
         * Parcelable requires this static field to rebuild items from a Bundle.
         */
        public static final Creator<Funcao> CREATOR = new Creator<Funcao>() {
            @Override
            public Funcao createFromParcel(Parcel in) {
                return new Funcao(in);
            }

            @Override
            public Funcao[] newArray(int size) {
                return new Funcao[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(titulo);
            dest.writeInt(type);
            dest.writeInt(acao);
            dest.writeString(hint);
            dest.writeInt(idUm);
            dest.writeInt(idDois);
            dest.writeInt(idTres);
            dest.writeString(value);
            dest.writeString(has_masure);
            dest.writeString(is_cm);
            dest.writeInt(measure);
            dest.writeInt(cm);
            // The boolean is written as a byte, 1 or 0, because the parcel is written without a
            // boolean call.
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        /**
         * Removes the first observation whose id is 57 or 58, then adds the sentence from
         * situation row 58 when selection is true or row 57 when it is false. Both rows are looked
         * up among the funcao_local_id 30 rows, and an empty sentence is not added.
         */
        public static void setContratilidadeVentricularToObs(boolean selection, Context context) {
            DBHelperABFuncoes abFuncoes = new DBHelperABFuncoes(context);
            ArrayList<HashMap<String, String>> list = abFuncoes.where("funcao_local_id", "=", 30).execute();

            Iterator<HashMap<String, AdapterObservacao.Observacoes>> iterator = TabsPagerLaudarABAdapter.observacoes.iterator();
            while (iterator.hasNext()) {
                HashMap<String, AdapterObservacao.Observacoes> map = iterator.next();

                int i = 0;
                String key = "";
                // Maps added to the list in this code hold a single entry, so the first key found
                // is that entry's key.
                for (String k : map.keySet()) {
                    if (i == 0) {
                        key = k;
                    }
                    i++;
                }

                AdapterObservacao.Observacoes obs = map.get(key);
                if (obs.id == 58 || obs.id == 57) {
                    // Removing through the iterator avoids a concurrent modification error, and
                    // the break stops after the first match.
                    iterator.remove();
                    break;
                }
            }

            HashMap<String, String> newResult = null;
            if (selection) {
                for (HashMap<String, String> s : list) {
                    if (s.get("situacao_funcao_id").equals("58")) {
                        newResult = s;
                        break;
                    }
                }
            } else {
                for (HashMap<String, String> s : list) {
                    if (s.get("situacao_funcao_id").equals("57")) {
                        newResult = s;
                        break;
                    }
                }
            }


            // When no matching row exists, the old contractility sentence stays removed and
            // nothing replaces it.
            if (newResult != null) {
                String obs = newResult.get("frase_observacao").toString();
                String idObs = newResult.get("frase_id").toString();
                int id = Integer.parseInt(newResult.get("situacao_funcao_id").toString());
                AdapterObservacao.Observacoes observacoes = new AdapterObservacao.Observacoes(id, obs, idObs);
                HashMap<String, AdapterObservacao.Observacoes> map = new HashMap<>();
                map.put(obs, observacoes);
                if (!"".equals(obs))
                    TabsPagerLaudarABAdapter.observacoes.add(map);
            }
        }
    }
}
