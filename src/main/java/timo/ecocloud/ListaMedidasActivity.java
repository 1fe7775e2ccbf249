/*
 * Lets the user reorder the measurement list by drag and drop and switch optional measurements on
 * or off, storing both choices in UserDefaults. orders maps each display position to a Medidas
 * ordinal; it is loaded from a saved JSON array or defaults to 0..n-1, and drop keeps it in step
 * with the adapter's list. Switch changes are written at once under a per-measurement key, while
 * the order is written only when the save action is chosen. The first visit shows the
 * step_reordenar walkthrough instead of the list.
 */
package timo.ecocloud;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class ListaMedidasActivity extends AppCompatActivity {

	/**
	 * Holds the order as a JSON array string of Medidas ordinals, such as "[2,0,1]" for a
	 * three-item order.
	 */
	public static final String LISTA_ORDER_MEDIDAS_KEY = "UserListaOrderMedidasKey";
	/**
	 * Used as a prefix, so the flag for SEPTO is stored under "UserListaMedidasKeySEPTO", since
	 * concatenating an enum uses its constant name.
	 */
	public static final String LISTA_FLAGS_MEDIDAS_KEY = "UserListaMedidasKey";

	private DragSortListView lvMedidas;
	private Adapter adapter;
	private UserDefaults defaults;
	/**
	 * orders.get(p) is the Medidas ordinal shown at display position p.
	 */
	private LinkedList<Integer> orders = new LinkedList<>();

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_medidas);
		defaults = new UserDefaults(this);

		// Valida se é a primeira vez que o usuário entrou nessa tela e deve mostrar a explicação
		if (!defaults.hasKey(HoldStepsActivity.MEDIDAS_ORDED)) {
			Intent intent = new Intent(this, HoldStepsActivity.class);
			intent.putExtra(HoldStepsActivity.LAYOUT, R.layout.step_reordenar);
			startActivity(intent);
			// The walkthrough's button sets MEDIDAS_ORDED and opens a new ListaMedidasActivity.
			finish();
			return;
		}

		Utils.setBar(this.getSupportActionBar(), "Lista medidas");



		lvMedidas = findViewById(R.id.ll_lista_medidas);
		List<Item> items = new ArrayList<>();
		final String[] listaMedidas = getResources().getStringArray(R.array.lista_medidas);
		final int qntMedidas = Medidas.values().length;

		//Recupera a ordem que o usuário escolheu; se não houver, o usuário ainda não tem as escolhas e colocamos no padrão
		if (defaults.hasKey(LISTA_ORDER_MEDIDAS_KEY)) {
			Object value = defaults.read(LISTA_ORDER_MEDIDAS_KEY);
			try {
				final JSONArray jsonArray = new JSONArray((String) value);
				// Entries are added in saved order; a parse error is only printed, leaving orders
				// with whatever entries were read before it.
				for (int i = 0; i < jsonArray.length(); i++) {
					orders.add(i, jsonArray.getInt(i));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			for (int i = 0; i < qntMedidas; i++) {
				orders.add(i);
			}
		}

		for (int i = 0; i < listaMedidas.length; i++) {
			// Requires orders to hold at least as many entries as the lista_medidas string array,
			// and that array to be indexed by Medidas ordinal, because the same position picks
			// both the enum constant and the label.
			final int position = orders.get(i);

			// The cast expects a Boolean stored under this measurement's flag key.
			boolean valueDefaultPref = ((Boolean)defaults.read(LISTA_FLAGS_MEDIDAS_KEY + Medidas.values()[position])).booleanValue();//Le sempre se o usuario ja tem uma configuração de preferencia de medida na lista

			String item = listaMedidas[position];
			items.add(new Item(position, item, valueDefaultPref));//cada item da lista vai ter uma posição um texto e uma flag aonde a medida esta ligada ou nao
		}

		adapter = new Adapter(this,items);
		lvMedidas.setAdapter(adapter); //coloca o adapter criado ja na lista

		lvMedidas.setDropListener(onDrop); //coloca o listener que responde se o item foi mudado de lugar
		lvMedidas.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE); //coloca somente um item aberto possivel

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_salvar_medidas) {
			// Only the save action persists the order, and any menu item, including home, then
			// closes the screen; a reordering left unsaved is lost, while switch changes were
			// already written.
			final JSONArray jsonArray = new JSONArray(orders);
			defaults.write(LISTA_ORDER_MEDIDAS_KEY, jsonArray.toString());

		}
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_lista_medidas, menu);


		return super.onCreateOptionsMenu(menu);
	}

	//Item listener que entende quando o usuário muda o lugar de um item
	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener() {
				// Moves the item in the adapter and mirrors the move in orders. Example: with
				// orders [0,1,2,3], drop(0,2) removes 0 to get [1,2,3] and inserts it at 2, giving
				// [1,2,0,3].
				@Override
				public void drop(int from, int to) {
					Item item = adapter.getItem(from);

					adapter.remove(item);
					adapter.insert(item, to);
					// Moves the list's checked state with the row, so CHOICE_MODE_SINGLE keeps
					// marking the same item.
					lvMedidas.moveCheckState(from, to);
					int v = orders.remove(from);
					orders.add(to, v);

					adapter.getPosition(item);
				}
			};

	private class Adapter extends ArrayAdapter<Item> {

		public Adapter (@NonNull Context context, @NonNull List<Item> objects) {
			super(context, 0, objects);
		}

		@NonNull
		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			Item item = getItem(position);
			// Check if an existing view is being reused, otherwise inflate the view
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.line_lista_medidas, parent, false);
			}
			// Lookup view for data population
			Switch sv = (Switch) convertView.findViewById(R.id.sv_item);

			// Valida se a posição do item é uma das obrigatórias para desabilitar
			MedidasRequired[] medidasArray = MedidasRequired.values();
			// Reset first because rows are recycled; a row that last showed a required measurement
			// would otherwise stay disabled.
			sv.setEnabled(true);
			sv.setAlpha(1f);
			for (MedidasRequired medida : medidasArray) {
				int index = medida.getIndex();
				// item.index is a Medidas ordinal, so ordinals 0 to 5 are locked wherever they sit
				// in the list.
				if (index == item.index) {
					sv.setEnabled(false);
					sv.setAlpha(0.5f);
				}
			}

			// Populate the data into the template view using the data object
			// Remove o listener de uma view reaproveitada antes de mudar o estado
			sv.setOnCheckedChangeListener(null);
			// Without the listener removal above, this call could fire the recycled row's old
			// listener and write this row's state under another measurement's key.
			sv.setChecked(item.checked);
			sv.setText(item.title);
			// The listener captures the display position; ArrayAdapter remove and insert notify
			// the list, so rows are rebound with their new positions after a drop.
			sv.setOnCheckedChangeListener(new SetListaMedidas(position));

			Resources res = ListaMedidasActivity.this.getResources();
			@ColorInt int colorBlue = res.getColor(R.color.customColorBlue);

			@ColorInt int colorBlueDark = res.getColor(R.color.customColorBlueDark);
			// MULTIPLY tints the thumb and track drawables toward the custom blue colours.
			sv.getThumbDrawable().setColorFilter(colorBlue, PorterDuff.Mode.MULTIPLY);
			sv.getTrackDrawable().setColorFilter(colorBlueDark, PorterDuff.Mode.MULTIPLY);


			// Return the completed view to render on screen
			return convertView;
		}

	}

	//Grava a preferência na hora que o usuario da OnCheck no item da lista.
	private class SetListaMedidas implements CompoundButton.OnCheckedChangeListener {
		private int position;

		public SetListaMedidas (int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
			// Translates the display position back to a Medidas ordinal through orders, so the
			// flag lands on the right key after reordering; the Item is updated too, so a rebind
			// shows the new state.
			int positionCompare = orders.get(position);
			defaults.write(LISTA_FLAGS_MEDIDAS_KEY + Medidas.values()[positionCompare], isChecked);
			Item itemChanged = adapter.getItem(position);
			itemChanged.checked = isChecked;
		}
	}
	//Classe que define o objeto de cada posição dentro da lista. Onde ele atualiza quando o usuário muda medidas
	private static class Item {
		/**
		 * Medidas ordinal of the measurement, not its display position.
		 */
		public int index;
		public String title;
		public boolean checked;

		public Item (int index, String title, boolean checked) {
			this.index = index;
			this.title = title;
			this.checked = checked;
		}
	}

	//ENUM que define quais medidas existem na lista
	public enum Medidas {
		RAIZ_AORTICA,
		ATRIO_ESQUERDO,
		SEPTO,
		DIAMETRO_DIASTOLICO,
		PAREDE,
		DIAMETRO_SISTOLICO,
		AORTA_ASCENDENTE,
		ATRIO_VOLUME,
		VENTRICULO_BASAL,
		VENTRICULO_MEDIO,
	}

	//Medidas obrigatórias, que não podem ser desligadas na lista.
	private enum MedidasRequired {
		/**
		 * Each index is the ordinal of the matching Medidas constant, so changing the order of the
		 * Medidas constants changes which rows are locked.
		 */
		RAIZ_AORTICA(0),
		ATRIO_ESQUERDO(1),
		SEPTO(2),
		DIAMETRO_DIASTOLICO(3),
		PAREDE(4),
		DIAMETRO_SISTOLICO(5);


		private final int index;

		MedidasRequired (int index) {
			this.index = index;
		}

		public int getIndex () {
			return index;
		}
	}
}
