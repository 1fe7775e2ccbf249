/*
 * Supplies the navigation drawer as a single list row. getView inflates line_menu, shows the user
 * name read from UserDefaults, and binds nine buttons to SetActionMenu listeners. Each listener
 * forwards its button's index to navigationDrawerFragment.selectItem. That public field is never
 * set here, so a caller has to assign it before any button is clicked.
 */
package timo.ecocloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import timo.ecocloud.NavigationDrawerFragment;
import timo.ecocloud.R;
import timo.ecocloud.supports.UserDefaults;

public class CustomMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	public NavigationDrawerFragment navigationDrawerFragment;
	private Context mContext;
	
	public CustomMenuAdapter(Context context) {
		mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// The whole menu is one inflated view, so the list always has exactly one row.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Empty holder, set as the tag only; getView looks its views up again on each call.
	 */
	public class ViewHolder {
		
		
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.line_menu, null);

			ViewHolder holder = new ViewHolder();
			
			view.setTag(holder);
		}
		
		// Read on every getView call, so a changed stored name appears on the next redraw. If read
		// yields null, String.valueOf turns it into the text "null".
		UserDefaults userDefaults = new UserDefaults(mContext);		
		String name = String.valueOf(userDefaults.read("UserNameTAG"));
		
		TextView tvName = (TextView) view.findViewById(R.id.menu_tv_name);
		tvName.setText(name);
		
		// Array order defines the index passed to selectItem: agenda is 0 and encerrar sessão is
		// 8. Reordering these ids changes which drawer item each button selects.
		int[] ids = {R.id.menu_bt_agenda
				, R.id.menu_bt_lista_medidas
				, R.id.menu_bt_assinatura
				, R.id.menu_bt_cadastro_paciente
				, R.id.menu_bt_cadastro_clinica
				, R.id.menu_bt_cadastro_secretaria
				, R.id.menu_bt_selecionar_modelo
				, R.id.menu_bt_fale_conosco
				, R.id.menu_bt_encerrar_sessao};

		// Listeners are rebound on each call, including when a recycled view is reused.
		for (int i = 0; i < ids.length; i++)
			view.findViewById(ids[i]).setOnClickListener(new SetActionMenu(i));

           return view;
	}
	
	private class SetActionMenu implements View.OnClickListener {

		private int index;
		
		public SetActionMenu(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			navigationDrawerFragment.selectItem(index);
		}		
	}

}
