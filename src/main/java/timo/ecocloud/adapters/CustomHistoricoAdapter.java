/*
 * Backs a list of a patient's past consultations. getView inflates a line_historico_paciente row
 * only when no recycled view is given, and caches its two text views in a ViewHolder stored as the
 * view's tag. It then fills the row with the consultation's name and its date. The list passed to
 * the constructor is held by reference and read at draw time.
 */
package timo.ecocloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import timo.ecocloud.HistoricoPacienteActivity;
import timo.ecocloud.R;

public class CustomHistoricoAdapter extends BaseAdapter{

	private ArrayList<HistoricoPacienteActivity.Consulta> consultas;
	private LayoutInflater inflater = null;

	public CustomHistoricoAdapter(ArrayList<HistoricoPacienteActivity.Consulta> consultas, Context c) {
		this.consultas = consultas;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked to read it.
		return consultas != null ? consultas.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Consulta, and getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows already carry their ViewHolder tag, so findViewById runs once per inflated
		// row.
		if (view == null) {
			view = inflater.inflate(R.layout.line_historico_paciente, null);

			holder = new ViewHolder();
			holder.tvData = (TextView) view.findViewById(R.id.line_horario_data);
			holder.tvName = (TextView) view.findViewById(R.id.line_horario_tv_name_historico);

			view.setTag(holder);
		}

		else

			holder = (ViewHolder) view.getTag();

		final HistoricoPacienteActivity.Consulta consulta = consultas.get(position);

		holder.tvName.setText(consulta.getNome());
		// The pattern puts day/month on the first line and the four-digit year on the second. A
		// new formatter is built on every call.
		holder.tvData.setText(new SimpleDateFormat("dd/MM\nyyyy").format(consulta.getData()));

		return view;
	}

	public static class ViewHolder {
		public TextView tvName;
		public TextView tvData;
	}

}
