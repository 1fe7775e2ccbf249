/*
 * Shows one walkthrough screen, chosen by a layout resource id passed in the starting intent, and
 * wires that screen's single button. It also records in UserDefaults that the screen was seen, so
 * callers can skip it next time. Some buttons relaunch this same activity with the next layout id,
 * forming short chains such as step_adicionar_laudo to step_ocultar_laudo or step_cadastros to
 * step_status. Other buttons open the real target screen or just close. Every launch calls
 * finish(), so only one step sits on the back stack at a time.
 */
package timo.ecocloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import timo.ecocloud.supports.UserDefaults;

public class HoldStepsActivity extends AppCompatActivity {

	/**
	 * LAYOUT, STATUS_AGENDA_MAIN and LAUDAR_C are intent extra keys; the other constants are
	 * UserDefaults flag keys written once a step has been shown or confirmed.
	 */
	public static final String LAYOUT = "LAYOUT_KEY";
	public static final String STATUS_AGENDA = "STATUS_AGENDA";
	public static final String STATUS_AGENDA_MAIN = "STATUS_AGENDA_MAIN";
	public static final String LAUDAR_C = "LAUDAR_C";

	public static final String MEDIDAS_ORDED = "MEDIDAS_ORDED";
	public static final String ADICIONAR_OBS = "ADICIONAR_OBS";
	public static final String SELECIONAR_MODELO_OPENED = "SELECIONAR_MODELO_OPENED";
	public static final String FRASES_COMENTARIO = "FRASES_COMENTARIO";
	public static final String EDITAR_FRASE = "EDITAR_FRASE";
	public static final String EDITAR_FRASE_VIEWED = "EDITAR_FRASE_VIEWED";
	public static final String ADICIONAR_OBS_LAUDO_C = "ADICIONAR_OBS_LAUDO_C";
	public static final String CLINICA_WRITED = "CLINICA_WRITED";


	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final UserDefaults defaults = new UserDefaults(this);
		Bundle extras = this.getIntent().getExtras();
		// getInt and getBoolean return 0 and false for absent keys, so a caller that passes only
		// LAYOUT, as the step_cadastros button does, gets statusAgendaLaudar and laudarC both
		// false.
		final int layout = extras.getInt(LAYOUT);
		final boolean statusAgendaLaudar = extras.getBoolean(STATUS_AGENDA_MAIN);
		final boolean laudarC = extras.getBoolean(LAUDAR_C);

		// The layout must be inflated before any findViewById below, and each branch expects its
		// layout to contain the button id it looks up.
		setContentView(layout);
		if (layout == R.layout.step_cadastro_clinica) {
			findViewById(R.id.bt_cadastrar_clinica).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HoldStepsActivity.this, CadastroClinicaActivity.class);
					intent.putExtra("ORIGIN_CALL_HOLD", true);
					intent.putExtra("FROM_HOLD",true);

					startActivity(intent);
					finish();
				}
			});

		} else if (layout == R.layout.step_cadastros) {
			findViewById(R.id.bt_call_view_status).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HoldStepsActivity.this, HoldStepsActivity.class);
					intent.putExtra(LAYOUT, R.layout.step_status);
					startActivity(intent);
					finish();
				}
			});
		} else if (layout == R.layout.step_adicionar_laudo) {
			TextView textView = (TextView) this.findViewById(R.id.tv_desc_step_adicionar_laudo);
			if (laudarC) {
				textView.setText("Envie os comentários que desejar ao impresso diagnóstico");
				// This flag is written as soon as the screen opens, not on click, and LAUDAR_C
				// decides which of the two flags is set along with which text is shown.
				defaults.write(ADICIONAR_OBS_LAUDO_C, true);
			} else {
				textView.setText("Envie as observações que desejar ao impresso diagnóstico");
				defaults.write(ADICIONAR_OBS, true);
			}

			findViewById(R.id.bt_entendi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HoldStepsActivity.this, HoldStepsActivity.class);
					intent.putExtra(LAYOUT, R.layout.step_ocultar_laudo);
					startActivity(intent);
					finish();
				}
			});


		} else if (layout == R.layout.step_editar_frases) {
			findViewById(R.id.bt_entendi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		} else if (layout == R.layout.step_editar_padrao) {
			findViewById(R.id.bt_entendi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		} else if (layout == R.layout.step_frases_comentarios) {
			findViewById(R.id.bt_entendi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HoldStepsActivity.this, HoldStepsActivity.class);
					// Marks the phrase-editing step as seen before opening it.
					defaults.write(EDITAR_FRASE, true);
					intent.putExtra(LAYOUT, R.layout.step_editar_frases);
					startActivity(intent);
					finish();
				}
			});
		} else if (layout == R.layout.step_ocultar_laudo) {
			findViewById(R.id.bt_entendi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		} else if (layout == R.layout.step_reordenar) {
			findViewById(R.id.bt_entendi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Written on click so that ListaMedidasActivity, which shows this step while
					// the flag is missing, opens its list this time instead of sending the user
					// back here.
					defaults.write(MEDIDAS_ORDED, true);
					Intent intent = new Intent(HoldStepsActivity.this, ListaMedidasActivity.class);
					startActivity(intent);
					finish();
				}
			});

		} else if (layout == R.layout.step_selecionar_laudo) {
			findViewById(R.id.bt_entendi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					defaults.write(SELECIONAR_MODELO_OPENED, true);
					Intent intent = new Intent(HoldStepsActivity.this, SelecionarLaudoActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			defaults.write(STATUS_AGENDA, true);
			// With STATUS_AGENDA_MAIN true the step just closes back to the caller; otherwise, as
			// when chained from step_cadastros where the extra is absent, it opens MainActivity.
			if (statusAgendaLaudar) {
				findViewById(R.id.bt_entendi).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			} else {
				findViewById(R.id.bt_entendi).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(HoldStepsActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});

			}

			((TextView) findViewById(R.id.tv_desc_step_status)).setText(Html.fromHtml(getString(R.string.step_desc_status)));

		}
	}

	/**
	 * Left empty so the back key does nothing on any step, and a step can only be left through its
	 * button.
	 */
	@Override
	public void onBackPressed () {

	}
}
