/*
 * Lists stored phrase history and lets the user pick one or delete one. Picking returns the phrase
 * text to the caller with result code 10 and closes the screen. Deleting removes the phrase from
 * the string set saved under the inherited keyHistorico key, writes the set back, and rebuilds the
 * list from what remains. getFrases returns null here.
 */
package timo.ecocloud.laudoAB.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityHistoricoComentario;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.supports.UserDefaults;

public class HistoricoValvasActivity extends ActivityHistoricoComentario {

    @Override
    public void onClickItem(ActivityHistoricoComentario.Comentario comentario) {
        Intent intent = getIntent();
        intent.putExtra("comentario", comentario.texto);
        // The caller receives the chosen text under "comentario" with result code 10 rather than
        // RESULT_OK.
        setResult(10, intent);
        finish();
    }

    @Override
    public void onClickPopup(ImageButton popup, final String text, final ListView list_view) {
        PopupMenu popupMenu = new PopupMenu(HistoricoValvasActivity.this, popup);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_apagar_comentario, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.apagar) {
                    UserDefaults userDefaults = new UserDefaults(HistoricoValvasActivity.this);
                    // Without a stored set the listener returns false immediately and nothing is
                    // written.
                    Set<String> set = (Set<String>) userDefaults.read(keyHistorico);
                    if(set != null) {
                        // Removal happens inside the for-each loop, so the break right after it
                        // keeps the iterator from advancing over the modified set.
                        for (String frase : set) {
                            if (frase.equals(text)) {
                                set.remove(frase);
                                break;
                            }
                        }
                    }else
                        return false;
                    // The modified set is written back under the same key before the list is
                    // rebuilt from it.
                    userDefaults.write(keyHistorico,set);

                    // A fresh adapter is built from the remaining phrases and set on the list, so
                    // the deleted entry disappears at once.
                    ArrayList<Comentario> listComentarios = new ArrayList<>();
                    if(set != null) {
                        for (String s : set) {
                            Comentario comentario = new Comentario(s, true);
                            listComentarios.add(comentario);
                        }
                    }

                    AdapterComentarios adapter = new AdapterComentarios(HistoricoValvasActivity.this, listComentarios);
                    list_view.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    protected LinkedList<HashMap<String, AdapterObservacao.Observacoes>> getFrases() {
        return null;
    }

    @Override
    public String getBarTitle() {
        return "Histórico de frases";
    }
}
