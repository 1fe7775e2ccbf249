/*
 * Builds the clinical report for an echo exam in the A/B layout, posts it, then hands the send
 * flow its result. getObjectDone first gathers the report data into one parameter map and posts it
 * as a JSON body to the report URL. That data is the measurements and flags from the UD_LAUDO
 * preferences, patient data from the "dadosPaciente" intent extra, and the selected rows of the
 * valve, function and pericardium tables. It then returns the JSON stored under "object" in the
 * bundle. url picks the assembly endpoint from the stored report version, and getFE adds exactly
 * one ejection-fraction entry to the shared parameter map.
 */
package timo.ecocloud.laudoAB.activities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.commons.activities.ActivitySendLaudo;
import timo.ecocloud.interfaces.PrepareSendLaudo;
import timo.ecocloud.laudoAB.dbs.DBHelperABFuncoes;
import timo.ecocloud.laudoAB.dbs.DBHelperABPericardio;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class SendLaudoABActivity extends ActivitySendLaudo implements PrepareSendLaudo {

		{
			// Registers this activity as its own PrepareSendLaudo at construction, so the base
			// class can call back getObjectDone and url on it.
			setSendLaudo( this );
		}

		@Override
		public JSONObject getObjectDone() throws JSONException {

			// sendRelatorioAB reports nothing back to this method; the returned object comes from
			// the bundle whatever the report request does.
			sendRelatorioAB();

			return new JSONObject( bundle.getString( "object" ) );

		}

		@Override
		public String url() {
			UserDefaults ud = new UserDefaults( this );
			int version = (int) ud.read( "LaudoVersionTAG" );

			// Version 2 selects the B assembly URL; any other stored value, for example 1, falls
			// through to the A URL.
			if( version == 2 ){ 
				return timo.ecocloud.supports.WSConfig.URL_MONTAR_LAUDO_B;
			}
			return timo.ecocloud.supports.WSConfig.URL_MONTAR_LAUDO_A;

		}

		void sendRelatorioAB(){

			final HashMap<String, Object> params = new HashMap<>();

			params.put( "consulta_id", getIntent().getExtras().getString( "consulta_id" ) );

			UserDefaults ud_laudo = new UserDefaults( this, ActivityLaudar.UD_LAUDO );

			// Each measurement is read under "MEDIDAS_KEY" plus its Medidas constant, the same key
			// scheme getFE uses for the two diameters.
			float raiz_aortica = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.RAIZ_AORTICA),
					atrio_esquerdo = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_ESQUERDO),
					septo_interventricular = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO),
					parede_posterior = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE),
					diametro_diastolico = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO),
					diametro_sistolico = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO),
					vol_indexado_atrio_esquerdo = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_VOLUME),
					diametro_basal_ventriculo_direito = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_BASAL),
					diametro_medio_ventriculo_direito = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_MEDIO);

			params.put( "raiz_aortica", raiz_aortica );
			params.put( "atrio_esquerdo", atrio_esquerdo );
			params.put( "septo_interventricular", septo_interventricular );
			params.put( "parede_posterior", parede_posterior );
			params.put( "diametro_diastolico", diametro_diastolico );
			params.put( "diametro_sistolico", diametro_sistolico );
			params.put( "vol_indexado_atrio_esquerdo", vol_indexado_atrio_esquerdo );
			params.put( "diametro_basal_ventriculo_direito", diametro_basal_ventriculo_direito );
			params.put( "diametro_medio_ventriculo_direito", diametro_medio_ventriculo_direito );

          	// Adds one ejection-fraction key to params: FE_subjetiva, FE_simpson or FE_teicholz.
          	getFE( params );

            JSONObject _object = null;

            try {
                _object = new JSONObject( intent.getExtras().getString( "dadosPaciente" ) );
            } catch( JSONException e ) {
                e.printStackTrace();
            }

            try {

                JSONObject item_paciente = (JSONObject) _object.get( "paciente" );

                // Gender is "1" only when sexo equals "Masculino" exactly; any other value,
                // including "masculino" in lower case, sends "0". Weight and height pass through
                // with whatever JSON type they hold.
                String genero = item_paciente.get( "sexo" ).equals( "Masculino" ) ? "1" : "0";

                params.put( "genero", genero );

                params.put( "peso", item_paciente.get( "peso" ) );

                params.put( "altura", item_paciente.get( "altura" ) );

            } catch( JSONException e ) {
                e.printStackTrace();
            }

            params.put( "token", new UserDefaults( this ).read( "UserTokenTAG" ) );

			// A flag is true only when its key exists and the stored value reads as "true" in any
			// letter case; a missing key gives false. Both flags are sent as 1 or 0.
			final boolean ventriculo_direito_dilatado = ud_laudo.hasKey( "MEDIDAS_KEY" + "USER_MEDIDAS_VENTRICULO_DIREITO_DILATADO") ? Boolean.valueOf( ud_laudo.read( "MEDIDAS_KEY" + "USER_MEDIDAS_VENTRICULO_DIREITO_DILATADO" ).toString() ) : false;

			final boolean atrio_direito_dilatado = ud_laudo.hasKey( "MEDIDAS_KEY" + "USER_MEDIDAS_ATRIO_DIREITO_DILATADO") ? Boolean.valueOf( ud_laudo.read( "MEDIDAS_KEY" + "USER_MEDIDAS_ATRIO_DIREITO_DILATADO" ).toString() ) : false;

			params.put( "ventriculo_direito_dilatado", ( ( ventriculo_direito_dilatado ) ? 1 : 0 ) );

			params.put( "atrio_direito_dilatado", ( ( atrio_direito_dilatado ) ? 1 : 0 ) );

			// Only valve rows marked selected are sent, and "value" is added only when valor_valva
			// is non-empty, so a switch-only finding goes out with just its id.
			ArrayList<HashMap<String, String>> _situacao_atributo = ( new DBHelperABValvas( this ) ).where( "selected", "=", 1 ).execute();

			ArrayList situacao_atributo = new ArrayList();

			for( HashMap<String, String> item : _situacao_atributo ) {

				HashMap atributo = new HashMap();

				atributo.put( "situacao_atributo_id", item.get( "situacao_atributo_id" ) );

				if( item.get( "valor_valva" ).toString().length() > 0 ) {
					atributo.put( "value", item.get( "valor_valva" ) );
				}

				situacao_atributo.add( atributo );

			}

			params.put( "relatorio_situacao_atributo", situacao_atributo );

			// Function rows follow the same rule as the valves; the list then gains the
			// diastolic-function and ventricular-contractility entries before it is put into
			// params.
			ArrayList<HashMap<String, String>> _situacao_funcao = ( new DBHelperABFuncoes( this ) ).where( "selected", "=", 1 ).execute();

			ArrayList situacao_funcao = new ArrayList();

			for( HashMap<String, String> item : _situacao_funcao ) {

				HashMap funcao = new HashMap();

				funcao.put( "situacao_funcao_id", item.get( "situacao_funcao_id" ) );

				if( item.get( "value" ).toString().length() > 0 ) {
					funcao.put( "value", item.get( "value" ) );
				}

				situacao_funcao.add( funcao );

			}

            // The segmental contractility flag is sent only once it has been stored; true becomes
            // "1", false "0".
            if( ud_laudo.hasKey( "LAUDO_AB_CONTRATILIDADE_SEGMENTAR" ) ) {

                Boolean isNormal = (Boolean) ud_laudo.read( "LAUDO_AB_CONTRATILIDADE_SEGMENTAR" );

                if( isNormal ){
                    params.put( "contratilidade_segmentar_normal", "1" );
                } else {
                    params.put( "contratilidade_segmentar_normal", "0" );
                }
            }

            if( ud_laudo.hasKey( "LAUDO_AB_FUNCAO_DIASTOLICA_ID_RELATORIO" ) ){
		HashMap entity = new HashMap();
		entity.put( "situacao_funcao_id", ud_laudo.read( "LAUDO_AB_FUNCAO_DIASTOLICA_ID_RELATORIO" ).toString() );
		situacao_funcao.add( entity );
            }

            	// Ventricular contractility always adds one function entry: id 58 when a set is
            	// stored under LAUDO_AB_CONTRATILIDADE_VENTRICULAR_ID, otherwise id 57.
            	HashSet<String> checked = ( HashSet<String> ) ud_laudo.read( "LAUDO_AB_CONTRATILIDADE_VENTRICULAR_ID" );

            	if( checked != null ) {
                		HashMap entity = new HashMap();
                		entity.put( "situacao_funcao_id", "58" );
                		situacao_funcao.add( entity );
            	} else {
                		HashMap entity = new HashMap();
                		entity.put( "situacao_funcao_id", "57" );
                		situacao_funcao.add( entity );
            	}
			
			params.put( "relatorio_situacao_funcao", situacao_funcao );

			ArrayList<HashMap<String, String>> _situacao_pericardio = ( new DBHelperABPericardio( this ) ).where( "selected", "=", 1 ).execute();

			ArrayList situacao_pericardio = new ArrayList();

			for( HashMap<String, String> item : _situacao_pericardio ) {

				HashMap pericardio = new HashMap();

				// Pericardium rows carry only their id, with no value.
				pericardio.put( "situacao_pericardio_id", item.get( "situacao_pericardio_id" ) );

				situacao_pericardio.add( pericardio );

			}

			params.put( "relatorio_situacao_pericardio", situacao_pericardio );

			Post post = new Post( timo.ecocloud.supports.WSConfig.URL_RELATORIO_AB );

			// The whole map, nested lists of maps included, becomes the JSON body; the onSuccess
			// override does nothing with the response.
			post.setBody( new JSONObject( params ) );

			Request request = new Request( post );

			request.setListener( new ResultClassCustom( this, R.string.app_name, "" ) {

				@Override
				public void onSuccess( JSONObject object, boolean cached ) throws Exception {

				}			

			});

            		request.execute();

		}

	    /**
	     * Picks one ejection-fraction source in priority order: subjective, then Simpson, then
	     * Teichholz, where a stored value above -1 counts as entered. Subjective and Simpson
	     * percentages are sent as fractions, for example 60 becomes 0.6.
	     */
	    private void getFE( HashMap entity ) {

	        UserDefaults ud_laudo = new UserDefaults( this, ActivityLaudar.UD_LAUDO );

			float fe_subjetiva = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA" );

			if( fe_subjetiva > -1.0f ){
				entity.put( "FE_subjetiva", fe_subjetiva / 100 );
				return;
			}

			float fe_simpson = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON" );

			if( fe_simpson > -1.0f ) {
				entity.put( "FE_simpson", fe_simpson / 100 );
				return;
			}

			float diametro_diastolico = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);

			float diametro_sistolico = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);

			// fe_teicholz is used only when either diameter is zero or less, and the result goes
			// out as a two-decimal string, for example 64.5 becomes "64.50", unlike the float
			// fractions above.
			float fe_teicholz = Utils.getValueFromPref( ud_laudo, "MEDIDAS_KEYValueUserMedidasFeTAG" );

			// Teichholz from the diameters when both are known, otherwise the stored FE value
	        entity.put( "FE_teicholz", String.format( "%.2f", ( diametro_diastolico > 0 && diametro_sistolico > 0 ? Utils.getFeTeichholz( diametro_diastolico, diametro_sistolico ) : fe_teicholz )));

	    }

	}
