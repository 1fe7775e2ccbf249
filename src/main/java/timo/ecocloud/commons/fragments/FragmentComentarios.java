/*
 * Shows the report's observation phrases in a drag-and-sort list where they can be reordered or
 * swiped away. onResume flattens the subclass's phrase collection into a list and passes it to the
 * subclass's setAdapter with dragging off. A button toggles drag mode and rebuilds the adapter
 * with the new flag. Drops and removals change the adapter and the collection at the same
 * positions, and a removal then calls doUpdateRemove.
 */
package timo.ecocloud.commons.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;

public abstract class FragmentComentarios extends Fragment{

    protected abstract void doUpdateRemove(AdapterObservacao.Observacoes frase);
    public abstract void setAdapter(List<AdapterObservacao.Observacoes> frases, boolean isDraggingOn, Context context);
    protected AdapterObservacao adapter;

    /**
     * Flat list built in setAdapter(Context). Its size bounds the positions that drop and remove
     * accept, and it stays null until onResume has run.
     */
    private List<AdapterObservacao.Observacoes> frases;
    protected DragSortListView lvFrases;
    protected abstract LinkedList<HashMap<String, AdapterObservacao.Observacoes>> getCollectionFrase();

    protected DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A pair of positions outside the flat list is ignored. The adapter, the checked state
            // and the collection all move at the same index, so positions line up only while each
            // map in the collection holds one phrase.
            if (from < frases.size() && to < frases.size()) {
                AdapterObservacao.Observacoes item = adapter.getItem(from);

                adapter.remove(item);
                adapter.insert(item, to);

                lvFrases.moveCheckState(from, to);
                HashMap<String, AdapterObservacao.Observacoes> val = getCollectionFrase().remove(from);
                getCollectionFrase().add(to, val);
            }
        }
    };

    /**
     * Called when the user swipes a list view item from one side of the
     * screen to the other (thus requesting the item's removal).
     *
     */
    protected DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int i) {
            
            if( i < frases.size()){
                AdapterObservacao.Observacoes item = adapter.getItem(i);
                adapter.remove(item);

                // The same index is dropped from the checked state and the collection before the
                // subclass hook receives the removed phrase.
                lvFrases.removeCheckState(i);
                getCollectionFrase().remove(i);

                doUpdateRemove(item);
            }
            
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comentarios, container, false);

        final Button altOrdem = rootView.findViewById(R.id.alterar_ordem);
        lvFrases = rootView.findViewById(R.id.lv_comentarios);

        // Ordenar as frases
        altOrdem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drag mode is toggled first so the checks below read the new state: when on, the
                // button shows Finalizar in green; when off, Alterar ordem in blue.
                lvFrases.setDragEnabled(!lvFrases.isDragEnabled());
                
                if(lvFrases.isDragEnabled()){
                    altOrdem.setText("Finalizar");
                    altOrdem.setBackgroundColor(getResources().getColor(R.color.customColorStatusGreen));
                }else{
                    altOrdem.setText("Alterar ordem");
                    altOrdem.setBackgroundColor( getResources().getColor(R.color.customColorBlue));
                }
                setAdapter(frases, lvFrases.isDragEnabled(), getContext());
            }
        });

        lvFrases.setDropListener(onDrop);
        lvFrases.setRemoveListener(onRemove);



        lvFrases.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);

        return rootView;
    }

    public void setAdapter(Context context){
        // Each map's values are appended in the collection's order. A HashMap keeps no key order,
        // so a map with several entries adds its phrases in no fixed order.
        frases = new ArrayList<>();
        LinkedList<HashMap<String, AdapterObservacao.Observacoes>> ll = getCollectionFrase();
        for( HashMap<String, AdapterObservacao.Observacoes> obs : ll){
            for(String key : obs.keySet()){
                frases.add(obs.get(key));
            }
        }
        setAdapter(frases, false, context);
    }

    @Override
    public void onResume() {
        super.onResume();
        setAdapter(this.getContext());
    }
}
