/*
 * Renders appointment rows from a JSON array whose elements carry a paciente object (nome,
 * consultasCount), horario, status, consulta_id and paciente_id. getView fills a recycled
 * ViewHolder and picks a green or red status icon. A laudandos entry whose laudo_id equals the
 * consulta_id then replaces that icon with yellow and shows a label. When the patient has more
 * than one consultation, a history button opens HistoricoPacienteActivity with PACIENTE_ID. JSON
 * errors are printed, and the row is returned with whatever was set before the failure.
 */
package timo.ecocloud.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.HistoricoPacienteActivity;
import timo.ecocloud.R;

public class CustomHorariosAdapter extends BaseAdapter{

	private Context context;
	private JSONArray data;
	private LayoutInflater inflater = null;
	/**
	 * Each map is read for "laudo_id" and "save_type" in getView, which iterates this list
	 * directly, so it has to be non-null.
	 */
	private ArrayList<HashMap<String, String>> laudandos;

	public CustomHorariosAdapter(JSONArray d, Context c, ArrayList<HashMap<String, String>> laudandos) {
		data = d;
		context = c;
		this.laudandos = laudandos;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data != null ? data.length() : 0;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.line_horario, null);

			holder = new ViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.line_horario_tv_name);
			holder.tvTime = (TextView) view.findViewById(R.id.line_horario_tv_time);
			holder.ivStatus = (ImageView) view.findViewById(R.id.line_horario_iv_status);
			holder.ibHistoricos = (ImageButton) view.findViewById(R.id.ib_historicos);
			holder.tvInfoLaudando = (TextView) view.findViewById(R.id.tv_info_laudando);

			view.setTag(holder);
		}

		else

			holder = (ViewHolder) view.getTag();

		try {
			final JSONObject jsonObject = data.getJSONObject(i);
			final JSONObject paciente = jsonObject.getJSONObject("paciente");

			holder.tvName.setText(paciente.get("nome").toString());
			// Keeps only the first two colon-separated parts, so a horario of "14:30:00" is shown
			// as "14:30".
			String[] time = jsonObject.get("horario").toString().split(":");
			holder.tvTime.setText(time[0] + ":" + time[1]);
			
			// Alternates by row index: rows 0, 2, 4 are gray and rows 1, 3, 5 use customColorBlue.
			holder.tvTime.setTextColor(i % 2 == 0 ? Color.GRAY : context.getResources().getColor(R.color.customColorBlue));
			
			// Compares the JSON value with the string "1", so only a string "1" gives green. A
			// numeric 1 or any other value shows red.
			if (jsonObject.get("status").equals("1")) holder.ivStatus.setImageResource(R.mipmap.status_green);
			else holder.ivStatus.setImageResource(R.mipmap.status_red);

			// Reset before matching because a recycled row may still show the previous item's
			// label.
			holder.tvInfoLaudando.setVisibility(View.GONE);
			// The loop does not stop at the first hit, so when several entries match, the last one
			// decides the label text.
			for (HashMap<String, String> laudando: laudandos)
				if (laudando.get("laudo_id").equals(jsonObject.getString("consulta_id"))) {
					holder.ivStatus.setImageResource(R.mipmap.status_yellow);
					holder.tvInfoLaudando.setVisibility(View.VISIBLE);
					if (laudando.get("save_type").equals("save_type_guardando")) holder.tvInfoLaudando.setText("Laudo guardado");
					else holder.tvInfoLaudando.setText("Laudo em andamento");
				}
					

			// With one consultation or fewer, the button becomes INVISIBLE, keeping its space in
			// the layout, and its listener is cleared.
			if ((paciente.getInt("consultasCount") > 1)) {
				holder.ibHistoricos.setVisibility(View.VISIBLE);
				holder.ibHistoricos.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, HistoricoPacienteActivity.class);
						try {
							// If paciente_id is missing, the exception is printed and the activity
							// still starts without the extra.
							intent.putExtra("PACIENTE_ID", jsonObject.getInt("paciente_id"));
						}
						catch (JSONException e) {
							e.printStackTrace();
						}

						context.startActivity(intent);
					}					
				});
			}
			else {
				holder.ibHistoricos.setVisibility(View.INVISIBLE);
				// Clearing the listener stops a recycled row from reopening the history of the
				// patient it showed before.
				holder.ibHistoricos.setOnClickListener(null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	public static class ViewHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvInfoLaudando;
		public ImageView ivStatus;
		public ImageButton ibHistoricos;
	}

}
