/*
 * Mask-formatting text watcher. Once the masked field is completely typed, it posts the value as
 * JSON to WSConfig.URL_INFO_PACIENTE and passes a good reply, with the TypeChanged tag, to the
 * subclass's result method. When request is false it skips the network and calls result(null,
 * changed) on every edit. The static filled and locked flags are shared by all instances: locked
 * silences every listener, and filled makes the next edit ask for confirmation, restoring the
 * earlier text if the user says no. Each constructor call resets both flags to false.
 */
package timo.ecocloud.supports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.CadastroPacienteActivity;
import timo.ecocloud.R;

public abstract class CustomMaskEditTextChangedListener extends MaskEditTextChangedListener {

    private EditText editText;
    private int size;
    private String name, mask;
    private boolean requested;
    private Activity activity;
    private String campo;
    /**
     * Static, so setting it anywhere arms the confirmation dialog on whichever listener sees the
     * next edit.
     */
    public static boolean filled = false;
    /**
     * Captured on every focus change, gained or lost, and used as the text to restore when the
     * user refuses the change.
     */
    private String valeuBefore = "";
    public static boolean locked = false;
    private CadastroPacienteActivity.TypeChanged changed;

    /**
     * Create a new instance.
     *
     * @param mask     - the mask in which the user will see when type something. Every '9' character represents a
     *                 number, every 'A' represents an upper or lower case letter and the rest is interpreted as is,
     *                 ex: '+55 (11) 3333-9999' or '999.888.777-12'
     * @param editText - the edit text that will receive the mask format.
     * @param request  - flag to enable or disable requests
     * @param activity - parent activity
     */
    public CustomMaskEditTextChangedListener(String mask, EditText editText, String name, Activity activity, boolean request, String campo, CadastroPacienteActivity.TypeChanged changed) {
        super(mask, editText);
        filled = false;
        locked = false;
        this.requested = request;
        this.editText = editText;
        // With mask "999.999.999-99", size is 14, so no request fires until 14 characters are
        // present.
        this.size = mask.length();
        this.name = name;
        this.activity = activity;
        this.mask = mask;
        this.campo = campo;
        this.changed = changed;
        // Replaces any focus listener already set on this EditText.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                valeuBefore = editText.getText().toString();
            }
        });
    }

    public abstract void result(JSONObject jsonObject, CadastroPacienteActivity.TypeChanged typeChanged);

    @Override
    public void afterTextChanged(Editable s) {
        // While locked is true, every edit is ignored, so code can write into the field without
        // prompting or querying.
        if (locked) {
            return;
        }
        // filled is cleared before the dialog is built, so only one edit prompts. The method then
        // continues, so a request can fire while the dialog is still open.
        if (filled) {
            filled = false;
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(R.string.app_name);
            alert.setMessage("Tem certeza que deseja mudar a informação \"" + campo + "\" do(a) paciente? Todos os cadastros com esse CPF/CNS serão " +
                    "igualmente alterados. Os laudos já gerados não sofrerão modificações.");
            alert.setCancelable(true);
            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    filled = false;
                    dialog.cancel();
                }
            });

            alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // An empty valeuBefore means nothing was recorded, so the new text stays.
                    // setText runs afterTextChanged again.
                    if (valeuBefore.length() != 0)
                        editText.setText(valeuBefore);
                    dialog.cancel();
                }
            });

            alert.show();
        }
        if (!requested) {
            result(null, changed);
            return;
        }
        // wait until the mask is completely filled before querying
        if (s.length() < size && mask != null)
            return;
        // Keeps the first complete value as the fallback for a later refusal.
        if (valeuBefore.length() == 0)
            valeuBefore = s.toString();

        JSONObject jsonObject = new JSONObject();
        try {
            // The value is stored under the name given at construction.
            jsonObject.put(name, s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Post post = new Post(WSConfig.URL_INFO_PACIENTE);
        post.setBody(jsonObject);

        Request request = new Request(post);
        // A reply with is_good false only shows a toast, and result is not called.
        request.setListener(new ResultClassCustom(activity, R.string.app_name, "Enviando dados...") {
            @Override
            public void onSuccess(JSONObject response, boolean is_good) throws Exception {
                if (is_good) {
                    result(response, changed);
                } else
                    Toast.makeText(activity, "Something wrong", Toast.LENGTH_SHORT).show();
            }
        });
        request.execute();
    }
}
