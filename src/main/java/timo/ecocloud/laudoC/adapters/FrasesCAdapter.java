/*
 * Renders phrase rows as plain text, a checkbox or a radio button. Each choice is kept in two
 * places: the selected column of the phrase table, through DBHelperCFrases, and the static list
 * TabsPageLaudarCAdapter.frases, which gets one single-key map per chosen phrase. getView binds a
 * row, records the item in contentValues and, for checkable items, reads the phrase's database row
 * so its click handler can build the Observacoes later. A checkbox click toggles one item, while a
 * radio click first clears every recorded item and then selects the clicked one.
 * TabsPageLaudarCAdapter's constructor must have created the shared list before any click.
 */
package timo.ecocloud.laudoC.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoC.dbs.DBHelperCFrases;

public class FrasesCAdapter extends ArrayAdapter<FrasesCAdapter.ContentValues> {
  private LayoutInflater inflater=null;
  /**
   * Kept so that a click on an item with isBackable set can finish the hosting screen.
   */
  private Activity activity;

  public FrasesCAdapter(Activity activity, List<ContentValues> frases) {
    super(activity,0,frases);
    this.activity = activity;
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Holds each item bound by getView once. contains compares by reference because ContentValues
   * defines no equals, and only rows shown at least once are here, so a radio click clears only
   * those.
   */
  private List<ContentValues> contentValues = new ArrayList<>();

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View vi=convertView;
    ViewHolder holder;
    // A new row is inflated only when no recycled view is offered; otherwise the ViewHolder stored
    // in the tag spares the findViewById lookups.
    if(convertView==null) {
      vi = inflater.inflate(R.layout.line_frases, null);
      holder = new ViewHolder();
      holder.tvValue = vi.findViewById(R.id.tvFrase);
      holder.checkable = vi.findViewById(R.id.its_checkable);
      holder.radiable = vi.findViewById(R.id.its_radiable);
      vi.setTag(holder);
    } else holder = (ViewHolder) vi.getTag();

    ContentValues frase = getItem(position);
    // The item keeps the holder of the row it was last bound to; the radio handler uses it to
    // uncheck that button.
    frase.holder = holder;
    if (!contentValues.contains(frase)) contentValues.add(frase);

    holder.tvValue.setText(frase.value);
    // Must follow setText, because inverter copies the TextView's text onto the button.
    inverter(holder, frase);

    if (frase.checkable) {
      DBHelperCFrases db = new DBHelperCFrases(getContext());
      // Reads the first row whose frase_laudo_id equals the item id, so such a row must exist;
      // this happens at bind time, and the handlers below use this snapshot.
      HashMap<String, String> fraseDb = db.where("frase_laudo_id", "=", frase.id).execute().get(0);

      if (frase.multiple) {
        holder.checkable.setChecked(frase.checked);
        holder.checkable.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Flips the item's own flag rather than reading the CheckBox, so the saved state
            // follows the flag set at bind time.
            frase.checked = !frase.checked;

            if (!frase.checked) {
              // Removes every entry having a key equal to the phrase text. i-- keeps the index on
              // the element that slid into the freed slot: removing index 0 of [A, B] leaves i at
              // -1, the loop raises it to 0, and B is checked next.
              for (int i = 0; i < TabsPageLaudarCAdapter.frases.size(); i++) {
                String val = frase.value;
                for (String key : TabsPageLaudarCAdapter.frases.get(i).keySet()) {
                  if (val.equals(key)) {
                    TabsPageLaudarCAdapter.frases.remove(i--);
                    break;
                  }
                }
              }

            } else {
              // A single-key map from the comment text to an Observacoes built from the row's
              // parsed frase_laudo_id (parseInt throws if it is not numeric), its comment and its
              // frase_id.
              HashMap<String, AdapterObservacao.Observacoes> observacao = new HashMap<>();
              observacao.put(fraseDb.get("frase_comentario"), new AdapterObservacao.Observacoes(
                  Integer.parseInt(fraseDb.get("frase_laudo_id")),
                  fraseDb.get("frase_comentario"),
                  fraseDb.get("frase_id")
              ));
              TabsPageLaudarCAdapter.frases.add(observacao);
            }
            HashMap<String, String> state = new HashMap<>();
            // The flag is stored as "1" or "0" in the selected column of the row with this id.
            state.put("selected", String.valueOf(frase.checked ? 1 : 0));
            db.update(state, frase.id);
            if (frase.isBackable) activity.finish();
          }
        });
      } else {
        holder.radiable.setChecked(frase.checked);
        holder.radiable.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Clears all recorded items, not only the visible ones: each radio is unchecked, its
            // flag reset, its entries removed from the shared list and "0" written for it. The
            // loop variable shadows the clicked item, which is used again after the loop.
            for (int j = 0; j < contentValues.size(); j++) {
              ContentValues frase = contentValues.get(j);
              frase.holder.radiable.setChecked(false);
              frase.checked = false;
              HashMap<String, String> state = new HashMap<>();
              state.put("selected", "0");

              for (int i = 0; i < TabsPageLaudarCAdapter.frases.size(); i++) {
                String val = frase.value;
                for (String key : TabsPageLaudarCAdapter.frases.get(i).keySet()) {
                  if (val.equals(key)) {
                    TabsPageLaudarCAdapter.frases.remove(i--);
                    break;
                  }
                }
              }

              db.update(state, frase.id);
            }
            // Then selects the clicked radio and its item, adds its observation and writes "1", so
            // among recorded items only this one stays selected.
            RadioButton radio = (RadioButton) view;
            radio.setChecked(true);
            frase.checked = true;
            HashMap<String, AdapterObservacao.Observacoes> observacao = new HashMap<>();
            observacao.put(fraseDb.get("frase_comentario"), new AdapterObservacao.Observacoes(
                Integer.parseInt(fraseDb.get("frase_laudo_id")),
                fraseDb.get("frase_comentario"),
                fraseDb.get("frase_id")
            ));
            TabsPageLaudarCAdapter.frases.add(observacao);

            DBHelperCFrases db = new DBHelperCFrases(getContext());
            HashMap<String, String> state = new HashMap<>();
            state.put("selected", "1");
            db.update(state, frase.id);
            if (frase.isBackable) activity.finish();
          }
        });
      }
    }
    return vi;
  }

  private void inverter(ViewHolder holder, ContentValues content) {
    // A CheckBox is used for multiple-choice items and a RadioButton otherwise. A checkable item
    // hides the text and shows that button carrying the same text; other items show only the text.
    CompoundButton cb = (content.multiple ? holder.checkable : holder.radiable);
    if (content.checkable) {
      holder.tvValue.setVisibility(View.GONE);
      cb.setVisibility(View.VISIBLE);
      cb.setText(holder.tvValue.getText());
    } else {
      holder.tvValue.setVisibility(View.VISIBLE);
      cb.setVisibility(View.GONE);
    }
  }

  private class ViewHolder {
    TextView tvValue;
    CheckBox checkable;
    RadioButton radiable;
  }

  /**
   * Each constructor sets its own subset of fields, and the rest keep false or null. Only the
   * seven-argument constructor sets checkable and checked, so items from the other constructors
   * render as plain text unless those public fields are assigned later.
   */
  public static class ContentValues {
    public String id;
    public String value;
    String tipoCategoriaId;
    public boolean checkable=false;
    boolean checked=false;
    public boolean multiple=false;
    public boolean custom, isContratibilidade;
    public boolean isSemi;
    public boolean isBackable;
    ViewHolder holder;

    public ContentValues(boolean custom,String value,boolean multiple,String id) {
      this.custom = custom;
      this.value = value;
      this.multiple = multiple;
      this.id = id;
    }

    public ContentValues(String id,boolean multiple,String value,boolean semi) {
      this.id = id;
      this.value = value;
      this.multiple = multiple;
      this.isSemi = semi;
    }

    public ContentValues(String id,String value,boolean multiple) {
      this.id = id;
      this.value = value;
      this.multiple = multiple;
    }

    public ContentValues(String id, String value, boolean checkable, boolean multiple,
                         boolean checked, String tipoCategoriaId, boolean isBackable) {
      this.id = id;
      this.value = value;
      this.checkable = checkable;
      this.multiple = multiple;
      this.checked = checked; // selected
      this.tipoCategoriaId = tipoCategoriaId;
      this.isBackable = isBackable;
    }

    public ContentValues(boolean isContratibilidade,String id,String value,boolean multiple) {
      this.isContratibilidade = isContratibilidade;
      this.value = value;
      this.id = id;
      this.multiple = multiple;
    }

    public ContentValues(String id,String value,boolean multiple, boolean isBackable) {
      this.id = id;
      this.value = value;
      this.multiple = multiple;
      this.isBackable = isBackable;
    }
  }

  /**
   * Converts the value to text and parses it, returning true only for 1: "1" gives true, 0 or null
   * gives false, and non-numeric text makes parseInt throw.
   */
  public static boolean getState(Object selected) {
    return selected != null && Integer.parseInt("" + selected) == 1;
  }
}
