/*
 * Binds a list of observation phrases to list rows and adds one extra row at the end for adding a
 * new phrase. getCount reports one more than the backing list, so getView treats the final
 * position as the add row and every earlier position as an observation. Tapping a row opens the
 * activity a subclass supplies, in add or edit mode; the pulmonary systolic pressure item opens
 * the calculations screen instead. In non-edit mode each row's popup menu either appends the
 * phrase to the subclass's ID list or toggles whether the phrase is shown.
 */
package timo.ecocloud.commons.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityControllerFrase;
import timo.ecocloud.laudoAB.activities.CalculosABActivity;
import timo.ecocloud.laudoAB.adapters.CustomCalculosAdapter;

/**
 * Subclasses supply three things: the activity to open, the list that collects phrases for the ID,
 * and the label for the add row.
 */
public abstract class AdapterObservacao extends ArrayAdapter<AdapterObservacao.Observacoes> {
    /**
     * When true, rows show the ordering icon and hide the popup button, and the text is wider;
     * when false, the popup button is shown.
     */
    protected boolean edit;
    protected Context mContext;
    protected LayoutInflater inflater;

    public AdapterObservacao(Context context, List<Observacoes> observacoes, boolean edit) {
        // ArrayAdapter never uses the resource id of -1, because getView is overridden and
        // inflates its own row layout.
        super(context, -1, observacoes);
        this.edit = edit;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        // Adds one slot for the trailing add row. With three observations this returns 4 and
        // position 3 is the add row, so getItem is only called for positions 0 to 2.
        return super.getCount() + 1;
    }

    public abstract Class<?> getClassAdapter();

    /**
     * getView's popup menu appends phrase values to this list when the add-to-ID action is chosen.
     */
    public abstract LinkedList<String> getFrasesId();

    protected abstract String getFraseLine();

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        final ViewHolder vh;

        // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only when a
        // row is first inflated.
        if (v == null) {
            v = inflater.inflate(R.layout.line_frase_comentario, null);
            vh = new ViewHolder();
            vh.tvFrase = v.findViewById(R.id.tv_frase);
            vh.popup = v.findViewById(R.id.popup);
            vh.icOrdem = v.findViewById(R.id.ic_order);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        // The text width set below is based on the full display width in pixels, not the parent's
        // width.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // The last position is the add row. It shows gray prompt text and hides both icons, and a
        // tap opens the activity in add mode without position or phrase extras.
        if ((position + 1) == getCount()) {
            vh.tvFrase.setText(getFraseLine());
            vh.tvFrase.setTextColor(Color.parseColor("#cccccc"));
            vh.tvFrase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), getClassAdapter());
                    intent.putExtra(ActivityControllerFrase.TYPE_CALLED, ActivityControllerFrase.TypeCalled.ADICIONAR);
                    getContext().startActivity(intent);
                }
            });
            vh.popup.setVisibility(View.GONE);
            vh.icOrdem.setVisibility(View.GONE);
        } else {
            final Observacoes observacao = getItem(position);

            /** texto do item da lista**/
            int widthLine;
            // On a 1080-pixel-wide display the text takes 972 pixels in edit mode and 864
            // otherwise, which leaves room for the order icon or the popup button.
            if (this.edit) {
                widthLine = (int) Math.round(width * 0.9);
                vh.icOrdem.setVisibility(View.VISIBLE);
                vh.popup.setVisibility(View.GONE);
            } else {
                widthLine = (int) Math.round(width * 0.8);
                vh.popup.setVisibility(View.VISIBLE);
            }
            // The text is set back to black on every bind, because a recycled view may still be
            // gray from the add row or from a hidden item.
            vh.tvFrase.setTextColor(Color.parseColor("#000000"));
            // The listener is set again on each bind so that it captures this row's observation
            // and position, not those from the view's earlier use.
            vh.tvFrase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (observacao.id == CustomCalculosAdapter.PSAP) {//pressão sistolica de arterio pulmonar
                        ArrayList<CustomCalculosAdapter.PlainMedidas> elements = new ArrayList<>();
                        elements.add(new CustomCalculosAdapter.PlainMedidas("Pressão sistólica de artéria pulmonar de", "mmHg", CustomCalculosAdapter.PSAP));

                        // The single PSAP measurement goes in a one-element list under
                        // ELEMENTS_CALC, with TITLE set to "PSAP".
                        Intent i = new Intent(mContext, CalculosABActivity.class);
                        i.putExtra("TITLE", "PSAP");
                        i.putExtra("ELEMENTS_CALC", elements);
                        mContext.startActivity(i);
                    } else {
                        // Edit mode passes the row position and the current text, so the opened
                        // activity knows which phrase was tapped.
                        Intent intent = new Intent(getContext(), getClassAdapter());
                        intent.putExtra(ActivityControllerFrase.POSITION, position);
                        intent.putExtra(ActivityControllerFrase.FRASE, observacao.value);
                        intent.putExtra(ActivityControllerFrase.TYPE_CALLED, ActivityControllerFrase.TypeCalled.EDITAR);
                        getContext().startActivity(intent);
                    }
                }
            });

            // For the two pressure ids the row shows the value, the number and the unit joined by
            // single spaces, for example a phrase followed by "35 mmHg". Other ids show only the
            // value.
            if (observacao.id == CustomCalculosAdapter.PSAP || observacao.id == CustomCalculosAdapter.PDAP) {
                vh.tvFrase.setText(observacao.value + " " + observacao.number + " " + observacao.unit);
            } else {
                vh.tvFrase.setText(observacao.value);
            }
            vh.tvFrase.setLayoutParams(new LinearLayout.LayoutParams(widthLine, LinearLayout.LayoutParams.MATCH_PARENT));
            if (!observacao.isShow) {
                vh.tvFrase.setTextColor(Color.parseColor("#cccccc"));
            }

            /** click no popup **/
            final View finalV = vh.popup;
            vh.popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popupMenu = new PopupMenu(getContext(), finalV);
                    MenuInflater menuInflater = popupMenu.getMenuInflater();
                    // The menu depends on the current isShow: a shown item offers hiding and a
                    // hidden one offers showing.
                    menuInflater.inflate(observacao.isShow ?
                            R.menu.menu_popup_frases_ocultar :
                            R.menu.menu_popup_frases_mostrar, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.adicionar_id: {
                                    getFrasesId().add(observacao.value);
                                    Toast.makeText(getContext(), observacao.value + " adicionado ao ID", Toast.LENGTH_SHORT).show();
                                }
                                break;

                                case R.id.ocultar:
                                case R.id.mostrar: {
                                    // Both menu ids use the same toggle. notifyDataSetChanged
                                    // binds the rows again, so the gray or black text and the
                                    // other menu take effect.
                                    observacao.isShow = !observacao.isShow;
                                    notifyDataSetChanged();
                                }
                                break;
                            }
                            // Returning false reports that this listener did not consume the
                            // click.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
        }
        return v;
    }

    private class ViewHolder {
        TextView tvFrase;
        ImageButton popup;
        ImageView icOrdem;
    }

    /**
     * One phrase entry. isShow defaults to true unless the constructor used takes an isShow
     * argument.
     */
    public static class Observacoes implements Serializable {
        public int id;
        public String value;
        public String fraseId;
        public boolean isShow = true;
        public int attrValvaId;
        public String number, unit;

        /** construct para valvas**/
        public Observacoes(int id, String value, String fraseId, int position) {
            this.id = id;
            this.value = value;
            this.fraseId = fraseId;
            this.attrValvaId = position;
        }

        /**
         * Used for measurement entries; getView appends their number and unit to the text for the
         * pressure ids.
         */
        public Observacoes(int id, String value, String fraseId, String number, String unit) {
            this.id = id;
            this.value = value;
            this.fraseId = fraseId;
            this.number = number;
            this.unit = unit;
        }

        public Observacoes(int id, String value, String fraseId, boolean isShow) {
            this.id = id;
            this.value = value;
            this.fraseId = fraseId;
            this.isShow = isShow;
        }

        public Observacoes(int id, String value, String fraseId) {
            this(id, value, fraseId, true);
        }

        public Observacoes(int id, String value, String fraseId, boolean isShow, String number, String unit) {
            this(id, value, fraseId, number, unit);
            this.isShow = isShow;
        }
    }
}
