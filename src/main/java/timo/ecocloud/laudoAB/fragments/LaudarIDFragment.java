/*
 * Edits a free-text field of the report and writes every change to UserDefaults "UD_LAUDO_AB"
 * under LAUDO_ID_VALUE, restoring it when the view is created. A button opens
 * FraseComplementarActivity with the patient JSON, and any phrases it returns are appended to the
 * stored text. When the field is still empty and ActivityLaudar.UD_LAUDO is "UD_LAUDO_AB", the
 * default text from R.string.padrao_id is filled in.
 */
package timo.ecocloud.laudoAB.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.laudoAB.activities.FraseComplementarActivity;
import timo.ecocloud.supports.UserDefaults;

public class LaudarIDFragment extends Fragment implements TextView.OnEditorActionListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Extra key under which the returned phrase list is read in onActivityResult.
     */
    public static final String KEY_FRASES = "FRASES_COMPLEMENTAR";
    /**
     * Request code for the phrase picker. onActivityResult does not compare it, so any result
     * carrying KEY_FRASES is handled.
     */
    private static final int CALL_FRASES_COMPLEMENTARES = 21;
    private EditText etId;
    private UserDefaults defaults;


    private JSONObject dadosPaciente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_laudar_id, container, false);
        defaults = new UserDefaults(getActivity(), "UD_LAUDO_AB");


        try {
            // The arguments must hold "dadosPaciente" as a JSON string. On a parse error the
            // exception is only printed and dadosPaciente stays null.
            dadosPaciente = new JSONObject(getArguments().getString("dadosPaciente"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Button btFraseComplementar = view.findViewById(R.id.laudar_id_bt_frase_complementar);
        btFraseComplementar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FraseComplementarActivity.class);
                intent.putExtra("dadosPaciente", dadosPaciente.toString());
                startActivityForResult(intent, CALL_FRASES_COMPLEMENTARES);
            }
        });

        etId = view.findViewById(R.id.laudar_id_et);
        // Restoring happens before the watcher is attached, so this setText does not write back.
        if (defaults.hasKey("LAUDO_ID_VALUE"))
            etId.setText(defaults.read("LAUDO_ID_VALUE").toString());
        etId.setOnEditorActionListener(this);
        etId.setOnFocusChangeListener(this);
        etId.addTextChangedListener(this);

        // The watcher is already attached here, so setting the default text also stores it under
        // LAUDO_ID_VALUE.
        if (etId.getText().length() == 0 && ActivityLaudar.UD_LAUDO.equals("UD_LAUDO_AB")) {
            etId.setText(R.string.padrao_id);
        }

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // no result data when the picker is closed without choosing
        if (data == null || data.getExtras() == null) return;
        // Read as a Serializable extra and cast to a list of strings.
        ArrayList<String> frases = (ArrayList<String>) data.getExtras().getSerializable(KEY_FRASES);
        if (frases != null) {
            // Newlines are stripped so the normal-exam sentence still matches when it ends with a
            // line break. Clearing it fires afterTextChanged, which stores an empty string, so the
            // sentence is not carried into the rebuilt text below.
            String str = String.valueOf(etId.getText()).replace("\n", "");
            if (str.equals("Exame ecocardiográfico dentro dos limites da normalidade.")) {
                etId.setText("");
            }

            // Worked example: stored "A" and phrases ["B","C"] give "A\nB\nC\n". A separator is
            // added only when the stored text does not already end with a newline.
            StringBuilder sb = new StringBuilder();
            if (defaults.hasKey("LAUDO_ID_VALUE")) {
                sb.append((String) defaults.read("LAUDO_ID_VALUE"));
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
                    sb.append('\n');
            }
            for (String string : frases) {
                sb.append(string);
                sb.append('\n');
            }
            etId.setText(sb);
            // Moves the cursor to the end so the user continues after the appended phrases.
            etId.setSelection(etId.getText().length());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including programmatic setText calls, is persisted immediately.
        defaults.write("LAUDO_ID_VALUE", s.toString());
    }

    /**
     * Returns null until onCreateView has run.
     */
    public EditText getEtId() {
        return etId;
    }
}
