/*
 * Shows the four heart valves in a list. A tap builds that valve's findings and opens
 * LaudarABValvas2Activity with the valve name as title and the findings as an extra. Each finding
 * is created with the tapped Valva as its parent. The list is rebuilt on every tap rather than
 * cached, so each launch carries fresh objects.
 */
package timo.ecocloud.laudoAB.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.laudoAB.activities.LaudarABValvas2Activity;
import timo.ecocloud.laudoAB.adapters.CustomValvasAdapter;
import timo.ecocloud.pojos.Valva;
import timo.ecocloud.pojos.Valva.AttrLine;

public class LaudarABValvasFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_laudar_valvas, container, false);

        ListView lv = view.findViewById(R.id.laudar_valvas_lv);

        // Order matters: the list position is what openNextView switches on, so reordering these
        // entries would attach the wrong findings to a valve.
        final List<Valva> valvas = new ArrayList<>();
        valvas.add(new Valva(1, "Mitral"));
        valvas.add(new Valva(2, "Tricúspide"));
        valvas.add(new Valva(3, "Aórtica"));
        valvas.add(new Valva(4, "Pulmonar"));

        CustomValvasAdapter adapter = new CustomValvasAdapter(getActivity(), valvas);
        lv.setAdapter(adapter);
        lv.setClickable(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position picks the set of findings, and the item at that position becomes
                // their parent and supplies the screen title.
                openNextView(position, valvas.get(position));
            }
        });

        return view;
    }

    /**
     * Ids inside each case are fixed and not consecutive. For example, the tricuspid case gives
     * 10, 11 and 47. A position outside 0 to 3 matches no case and still opens the next screen,
     * but with an empty element list.
     */
    private void openNextView(int position, Valva valva) {
        Valva valvaPai;
        ArrayList<Valva> elements = new ArrayList<>();
        switch (position) {
            case 0: //mitral
                elements.add(new Valva(valva, 1, "Prolapso", true));
                elements.add(new Valva(valva, 2, "Espessamento", true));
                elements.add(new Valva(valva, 3, "Calcificação", true, true));
                elements.add(new Valva(valva, 5, "Refluxo", true));
                elements.add(new Valva(valva, 7, "Estenose", true));
                // Prosthesis entries take an AttrLine instead of the plain boolean flag used by
                // the findings above.
                elements.add(new Valva(valva, 34, "Prótese biológica em posição mitral", new AttrLine(true, false, false)));
                elements.add(new Valva(valva, 35, "Prótese mecânica em posição mitral", new AttrLine(true, false, false)));
                break;
            case 1: //tricuspide
                valvaPai = valva;
                elements.add(new Valva(valvaPai, 10, "Refluxo", true));
                elements.add(new Valva(valvaPai, 11, "Estenose", false));
                elements.add(new Valva(valvaPai, 47, "Prótese tricúspide biológica", new AttrLine(true, false, false)));
                break;
            case 2: //aortica
                valvaPai = valva;
                elements.add(new Valva(valvaPai, 13, "Espessamento", true));
                elements.add(new Valva(valvaPai, 14, "Calcificação", true));
                elements.add(new Valva(valvaPai, 15, "Refluxo", true));
                elements.add(new Valva(valvaPai, 17, "Estenose", false));
                elements.add(new Valva(valvaPai, 70, "Prótese aórtica biológica", new AttrLine(true, false, false)));
                elements.add(new Valva(valvaPai, 71, "Prótese aórtica mecânica", new AttrLine(true, false, false)));
                break;
            case 3: //pulmonar
                valvaPai = valva;
                elements.add(new Valva(valvaPai, 21, "Refluxo", true));
                elements.add(new Valva(valvaPai, 23, "Estenose", false));
                // Id 20 is added after 21 and 23, so the screen order follows insertion order, not
                // id order.
                elements.add(new Valva(valvaPai, 20, "Espessamento", true));
                break;
        }
        Intent intent = new Intent(getActivity(), LaudarABValvas2Activity.class);
        intent.putExtra("TITLE", valva.valvula);
        // An ArrayList is Serializable, so this resolves to the Serializable putExtra overload,
        // and every Valva inside must also be serializable for the Intent to be delivered.
        intent.putExtra("ELEMENTS", elements);
        // If LaudarABValvas2Activity is already in the task, the activities above it are cleared
        // and that instance is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
