/*
 * Supplies the phrase picker inherited from ActivityIDAdicionarFrases with the D comment phrases:
 * getDataToAdapter reads every row from DBHelperDComentarios and wraps each FRASE value in an
 * unselected Item, keeping the order the helper returns.
 */
package timo.ecocloud.laudoD.activities;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.commons.activities.ActivityIDAdicionarFrases;
import timo.ecocloud.laudoD.dbs.DBHelperDComentarios;

public class IDDAdicionarFrasesActivity extends ActivityIDAdicionarFrases {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Item> getDataToAdapter() {
        ArrayList<HashMap<String, String>> allData = new DBHelperDComentarios(this).getAllComentarios();
        List<Item> data = new ArrayList<>();
        for (HashMap<String, String> dataDB:
                allData ) {
            data.add(new Item(dataDB.get("FRASE").toString(), false));
        }
        return data;
    }
}
