/*
 * Renders each Valva row in one of several forms chosen by its attrLine: a switch bound to a
 * stored row's selected flag, a grey title, a black title with a delete popup, or a plain title
 * and subtitle. Switch clicks write the flag through DBHelperABValvas and add or drop the row's
 * observation phrase in the static TabsPagerLaudarABAdapter.observacoes list, so that list must
 * already exist. Popup deletes remove the item from the adapter and its title from a string set
 * stored under key. Subtitles are either built from selected database rows or taken from the item.
 */
package timo.ecocloud.laudoAB.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.pojos.Valva;
import timo.ecocloud.supports.UserDefaults;

public class CustomValvasAdapter extends ArrayAdapter<Valva> {
    private LayoutInflater inflater = null;
    /**
     * Rows whose situacao_atributo_id equals this value are left out of the subtitle query for
     * items that are not all-level.
     */
    private static final int PSAP = 42;
    /**
     * Key of the title set in the UD_LAUDO_AB store that popup deletes update; null when the
     * two-argument constructor is used.
     */
    private String key;

    public CustomValvasAdapter(Activity activity, List<Valva> valvas) {
        this(activity, valvas, null);
    }

    public CustomValvasAdapter(Activity activity, List<Valva> valvas, String key) {
        // getView inflates its own layout, so the resource id passed here is never used by
        // getView.
        super(activity, -1, valvas);
        this.key = key;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows carry a ViewHolder tag with their widgets already found, while new rows
        // look them up once and store them. A reused row keeps whatever visibility and colour the
        // previous item left, which is why the branches below set them explicitly.
        if (view == null) {
            view = inflater.inflate(R.layout.line_valva, null);
            holder = new ViewHolder();
            holder.tvTitle = view.findViewById(R.id.line_valva_tv_title);
            holder.tvSubtitle = view.findViewById(R.id.line_valva_tv_subtitle);
            holder.sw = view.findViewById(R.id.line_valva_sw);
            holder.popup = view.findViewById(R.id.line_valva_popup);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Valva valva = getItem(position);
        final Valva.AttrLine attrLine = valva.attrLine;
        holder.tvTitle.setText(valva.title);

        if (attrLine != null) {
            if (attrLine.isSwitchable) {
                holder.tvTitle.setVisibility(View.GONE);
                holder.tvSubtitle.setVisibility(View.GONE);
                holder.popup.setVisibility(View.GONE);
                holder.sw.setVisibility(View.VISIBLE);

                holder.sw.setText(valva.title);

                // The switch state comes from the first stored row with this situacao_atributo_id
                // and selected = 1. It is checked only when such a row exists and its selected
                // value is the string "1"; any other outcome unchecks it.
                DBHelperABValvas dbx = new DBHelperABValvas(getContext());
                List<HashMap<String, String>> valvas = dbx
                        .where("situacao_atributo_id", "=", valva.situacaoAttrId, "AND")
                        .where("selected", "=", 1)
                        .execute();

                if (valvas.size() > 0) {
                    HashMap<String, String> valvula = valvas.get(0);
                    if (valvula.get("selected") != null && valvula.get("selected").equals("1"))
                        holder.sw.setChecked(true);
                    else
                        holder.sw.setChecked(false);
                } else
                    holder.sw.setChecked(false);

                // Each click saves the new switch state as "1" or "0", then reads the row back to
                // get its observation phrase. An empty phrase leaves the shared list untouched.
                // Otherwise checking adds one entry keyed by the phrase, and unchecking removes
                // the first entry holding that key.
                holder.sw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DBHelperABValvas dbx = new DBHelperABValvas(getContext());
                        HashMap<String, String> data = new HashMap<>();
                        data.put("selected", holder.sw.isChecked() ? "1" : "0");
                        dbx.update(data, String.valueOf(valva.situacaoAttrId));

                        List<HashMap<String, String>> selectedValva = new DBHelperABValvas(getContext())
                                .where("situacao_atributo_id", "=", String.valueOf(valva.situacaoAttrId))
                                .execute();

                        HashMap<String, String> item = selectedValva.get(0);
                        if (!"".equals(item.get("frase_observacao"))) {
                            if (holder.sw.isChecked()) {
                                boolean flag = false;
                                // Entries are matched by phrase text. Checking a switch whose
                                // phrase is already listed, for example through another row with
                                // the same phrase, adds nothing.
                                for (HashMap<String, AdapterObservacao.Observacoes> observacao : TabsPagerLaudarABAdapter.observacoes) {
                                    for (String k : observacao.keySet()) {
                                        if (k.equals(item.get("frase_observacao"))) {
                                            flag = true;
                                            break;
                                        }
                                    }
                                    if (flag) break;
                                }
                                if (!flag) {
                                    // Each entry is a single-key map from the phrase to an
                                    // Observacoes holding the numeric situacao_atributo_id, the
                                    // phrase and frase_id.
                                    HashMap<String, AdapterObservacao.Observacoes> value = new HashMap<>();
                                    value.put(
                                            item.get("frase_observacao"),
                                            new AdapterObservacao.Observacoes(
                                                    Integer.parseInt(item
                                                            .get("situacao_atributo_id")),
                                                    item.get("frase_observacao"),
                                                    item.get("frase_id")));

                                    TabsPagerLaudarABAdapter.observacoes.add(value);
                                }
                            } else {
                                // ind follows the position of the current map so that the matching
                                // one can be removed by index.
                                int ind = 0;
                                boolean flag = false;
                                for (HashMap<String, AdapterObservacao.Observacoes> observacao : TabsPagerLaudarABAdapter.observacoes) {
                                    for (String k : observacao.keySet()) {
                                        if (k.equals(item.get("frase_observacao"))) {
                                            // Both loops stop right after the removal. Continuing
                                            // to iterate the LinkedList after changing it would
                                            // make its iterator throw
                                            // ConcurrentModificationException.
                                            TabsPagerLaudarABAdapter.observacoes.remove(ind);
                                            flag = true;
                                            break;
                                        }
                                    }
                                    if (flag) break;
                                    ind++;
                                }
                            }
                        }
                    }
                });
            } else if (attrLine.isEditextable) {
                // editable lines keep their current layout
            } else if (attrLine.isAddable) {
                // Addable rows show only a grey title.
                holder.sw.setVisibility(View.GONE);
                holder.tvSubtitle.setVisibility(View.GONE);
                holder.popup.setVisibility(View.GONE);

                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(valva.title);
                holder.tvTitle.setTextColor(Color.parseColor("#cccccc"));
            } else {
                // Default rows get a black title and a popup button whose only handled menu
                // action, apagar, deletes this item.
                holder.tvSubtitle.setVisibility(View.GONE);
                holder.sw.setVisibility(View.GONE);
                holder.popup.setVisibility(View.VISIBLE);
                holder.popup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageButton imageButton = (ImageButton) v;
                        PopupMenu popup = new PopupMenu(getContext(), imageButton);
                        popup.getMenuInflater()
                                .inflate(R.menu.menu_popup_valvas, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.apagar) {
                                    // Deletion removes the item from the adapter's list. When the
                                    // store holds key, it also drops the title from the saved set,
                                    // and only then is the list redrawn.
                                    remove(valva);

                                    UserDefaults ud = new UserDefaults(getContext(), "UD_LAUDO_AB");
                                    if (ud.hasKey(key)) {
                                        Set<String> items = (Set<String>) ud.read(key);
                                        items.remove(valva.title);
                                        ud.write(key, items);
                                    }

                                    notifyDataSetChanged();
                                }

                                // Returning false reports the click as not consumed, both for
                                // apagar and for any other item.
                                return false;
                            }
                        });

                        popup.show();
                    }
                });

                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(valva.title);
                holder.tvTitle.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            // Items without attrLine show a black title and a subtitle, though the block below can
            // still hide the subtitle.
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvSubtitle.setVisibility(View.VISIBLE);
            holder.sw.setVisibility(View.GONE);
            holder.popup.setVisibility(View.GONE);

            holder.tvTitle.setTextColor(Color.parseColor("#000000"));
        }

        // This block runs after the attrLine branches, so it decides the final subtitle and can
        // show one they hid. When no selected rows are found, the subtitle keeps the text and
        // visibility it already had.
        if (valva.isSubtitlable) {
            List<HashMap<String, String>> valvas;
            DBHelperABValvas dbx = new DBHelperABValvas(getContext());

            if (valva.isAllLevel) {
                // For ids 3 and 4 the query takes selected rows whose atributo_valvula_id is 3 or
                // 4. The "(" and ") AND" fragments group the two id tests, so that selected = 1
                // applies to both.
                if (valva.situacaoAttrId == 3 || valva.situacaoAttrId == 4) {
                    valvas = dbx
                            .where(" ( atributo_valvula_id", "=", 3, "OR")
                            .where("atributo_valvula_id", "=", 4, " ) AND")
                            .where("selected", "=", 1)
                            .execute();
                } else {
                    valvas = dbx
                            .where("situacao_atributo_id", "=", valva.situacaoAttrId, "AND")
                            .where("selected", "=", 1)
                            .execute();
                }
            } else {
                // Otherwise situacaoAttrId is matched against atributo_valvula_id, and the PSAP
                // rows are skipped.
                valvas = dbx
                        .where("atributo_valvula_id", "=", valva.situacaoAttrId, "AND")
                        .where("situacao_atributo_id", "!=", PSAP, "AND")
                        .where("selected", "=", 1)
                        .execute();
            }

            if (valvas.size() > 0) {
                // Each selected row with a non-empty frase_laudo becomes "frase valor unidade" on
                // its own line. An empty frase_laudo adds no text, but the next row still gets a
                // newline, so rows A, empty, B give "A v u\n\nB v u".
                StringBuilder frase = new StringBuilder();
                for (HashMap<String, String> situacao : valvas) {
                    if (frase.length() > 0) frase.append("\n");
                    if (situacao.get("frase_laudo").toString().length() > 0) {
                        frase.append(situacao.get("frase_laudo"));
                        frase.append(' ');
                        frase.append(situacao.get("valor_valva"));
                        frase.append(' ');
                        frase.append(situacao.get("unidade_medida_valva"));
                    }
                }
                holder.tvSubtitle.setText(frase);
                holder.tvSubtitle.setVisibility(View.VISIBLE);
            }
        } else {
            // Items that are not subtitlable show subTitle when it is set and hide the subtitle
            // otherwise.
            if (valva.subTitle != null) {
                holder.tvSubtitle.setText(valva.subTitle);
                holder.tvSubtitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvSubtitle.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Caches the four widgets of a line_valva row, and is attached to the row with setTag.
     */
    public static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSubtitle;
        public Switch sw;
        public ImageButton popup;
    }
}
