/*
 * Picker screen listing the comments passed as Comentario parcels in the COMENTARIOS extra.
 * Tapping a row adds its text to the subclass's getFrases list, sets RESULT_OK and finishes, which
 * also closes the ActivityControllerFrase that opened it. Rows marked deletable show a popup
 * button. Its menu removes the first matching text from the JSON history in UserDefaults and
 * rebuilds the list through newAdapter. newAdapter reads DBHelperCComentarios only when
 * LaudoVersionTAG is 3, then appends the history entries.
 */
package timo.ecocloud.commons.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoC.dbs.DBHelperCComentarios;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public abstract class ActivityHistoricoComentario extends AppCompatActivity {

    public static final String COMENTARIOS = "COMENTARIOS";

    /**
     * Set in onCreate before the adapter is created; the adapter uses it to inflate rows.
     */
    private LayoutInflater inflater=null;
    private ListView lv;
    /**
     * Read from the KEY_HISTORICO extra; the popup and newAdapter build their own key from
     * UD_LAUDO instead.
     */
    protected String keyHistorico;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_comentario);

        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        Bundle extras = getIntent().getExtras();
        List<Comentario> frases = extras.getParcelableArrayList(ActivityHistoricoComentario.COMENTARIOS);
        keyHistorico = (String) extras.getSerializable("KEY_HISTORICO");

        lv = findViewById(R.id.lv_comentarios);

        // An empty list shows the placeholder and hides the ListView; a null list skips this
        // branch.
        if(frases != null && frases.size() == 0){
            findViewById(R.id.tv_nothing_to_show).setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }

        AdapterComentarios adapter = new AdapterComentarios(this, frases);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();





        Utils.setBar(getSupportActionBar(), getBarTitle());
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder{
        TextView tvComentario;
        ImageButton popup;
    }

    public class AdapterComentarios extends ArrayAdapter<Comentario>{

        public AdapterComentarios(Context context, List<Comentario> frases) {
            super(context, 0, frases);
        }

        public View getView(int position, View view, ViewGroup parent){
            ViewHolder holder;
            // Inflates only when there is no recycled view to reuse.
            if(view==null){
                view = inflater.inflate(R.layout.line_comentario, null);
                holder = new ViewHolder();

                holder.tvComentario = view.findViewById(R.id.tv_comentario);
                holder.popup = view.findViewById(R.id.popup);
                view.setTag(holder);
            }
            else
                holder = (ViewHolder) view.getTag();

            final Comentario comentario = getItem(position);

            holder.tvComentario.setText(comentario.texto);


            /*
            * Seta o tamanho do tvComentario
            * */
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Width comes from the whole display, not the parent. Deletable rows get 80% to leave
            // room for the popup button, others get 90%; on a 1080px display that is 864 versus
            // 972.
            int width = size.x;
            int tempWidth = 0;
            if(comentario.isApagavel){
               tempWidth =  (int) Math.round((width * 0.80));
                holder.popup.setVisibility(View.VISIBLE);
            }else {
                tempWidth =  (int) Math.round((width * 0.90));
                holder.popup.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(
                    tempWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );

            holder.tvComentario.setLayoutParams(params);


            /*
            * Seta On Click listener no Text view o qual realiza a inserção do comentário
            * */
            holder.tvComentario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItem(comentario);
                }
            });


            /*
            * Seta On click listener no popup
            * */
            final ViewHolder finalHolder = holder;
            final ImageButton popupButton  = holder.popup;
            holder.popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the text shown in the row, which the popup matches against the
                    // history entries.
                    onClickPopup(popupButton, finalHolder.tvComentario.getText().toString(), lv);
                }
            });

            return view;
        }
    }

    /**
     * Adds a single-entry map with id -1, matching how ActivityControllerFrase adds new phrases to
     * the same shared list.
     */
    protected  void onClickItem(Comentario comentario){
            HashMap<String, AdapterObservacao.Observacoes> hash = new HashMap<>();
            hash.put(comentario.texto, new AdapterObservacao.Observacoes(-1, comentario.texto, null));
            getFrases().add(hash);
            Intent i = new Intent();
          // RESULT_OK makes ActivityControllerFrase.onActivityResult finish as well.
          setResult(RESULT_OK, i);

            finish();
    }

    public void onClickPopup(ImageButton b, final String text, final ListView lv){
        PopupMenu popupMenu = new PopupMenu(this, b);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_apagar_comentario, popupMenu.getMenu());


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.apagar:

                        UserDefaults defaults = new UserDefaults(ActivityHistoricoComentario.this);

                        try {
                            String userKeyComments = "HISTORICO_COMENTARIOS" + ActivityLaudar.UD_LAUDO;
                            // Assumes the key exists; ActivityControllerFrase seeds it before
                            // opening this screen.
                            JSONArray jsonArray = new JSONArray(defaults.read(userKeyComments).toString());

                            for(int i = 0; i < jsonArray.length(); i++){
                                // Removes only the first equal entry; any duplicates stay.
                                if(jsonArray.get(i).equals(text)){
                                    jsonArray.remove(i);
                                    break;
                                }
                            }
                            defaults.write(userKeyComments, jsonArray.toString());
                            // The rebuilt list comes from the database and history, not from the
                            // extras this screen was opened with.
                            AdapterComentarios adapter = new AdapterComentarios(ActivityHistoricoComentario.this, newAdapter());
                            lv.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Returns false for every item.
                return false;
            }
        });

        popupMenu.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_info_comentario, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.info_comentario){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.app_name);

            alert.setMessage("Clique no ícone à direita para remover um ítem.\n");

            alert.setNeutralButton("Entendi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.show();

            return true;
        }else{
            // Any other item, such as the home button, closes the screen.
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    public abstract String getBarTitle();

    public List<Comentario> newAdapter(){
        UserDefaults userDefaults = new UserDefaults(this);
        List<Comentario> comentarios = new ArrayList<>();
        // The stored value must be an int; database comments are loaded only when it equals 3.
        int laudoVersion = (int) userDefaults.read("LaudoVersionTAG");
        if (laudoVersion == 3) {
            DBHelperCComentarios comentariosDB = new DBHelperCComentarios(this);
            ArrayList<HashMap<String, String>> all = comentariosDB.all();
            for (HashMap<String, String> hashMap : all) {

                //Comentários salvos no banco não podem ser excluídos; os do histórico são todos excluíveis.
                Comentario comentario = new Comentario(hashMap.get("comentario"), false);
                comentarios.add(comentario);
            }
        }

        UserDefaults defaults = new UserDefaults(this);

        String keyHistorico = "HISTORICO_COMENTARIOS" + ActivityLaudar.UD_LAUDO;



        if (!defaults.hasKey(keyHistorico)) {
            // Seeding "[]" lets the parse below succeed the first time.
            defaults.write(keyHistorico, "[]");
        }

        JSONArray jsonResultado = null;
        try {
            jsonResultado = new JSONArray(defaults.read(keyHistorico).toString());
            for (int i = 0; i < jsonResultado.length(); i++) {
                // History entries come after database comments and are all deletable.
                Comentario comentario = new Comentario(jsonResultado.getString(i), true);
                comentarios.add(comentario);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return comentarios;
    }

    protected abstract LinkedList<HashMap<String, AdapterObservacao.Observacoes>> getFrases();

    /**
     * A comment's text plus whether it may be deleted. Parcels carry the string first and then one
     * byte, and the Parcel constructor must read them in that same order.
     */
    public static class Comentario implements Parcelable{

        public String texto;
        public boolean isApagavel;

        public Comentario(String texto, boolean isApagavel){
            this.texto = texto;
            this.isApagavel = isApagavel;
        }

        protected Comentario(Parcel in) {
            texto = in.readString();
            // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
            isApagavel = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(texto);
            dest.writeByte((byte) (isApagavel ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Comentario> CREATOR = new Creator<Comentario>() {
            @Override
            public Comentario createFromParcel(Parcel in) {
                return new Comentario(in);
            }

            @Override
            public Comentario[] newArray(int size) {
                return new Comentario[size];
            }
        };
    }
}
