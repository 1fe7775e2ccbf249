/*
 * Shows one row per measurement item and keeps each row's state in the valve table and in the
 * shared observation list TabsPagerLaudarABAdapter.observacoes. An item with no unit is a switch
 * whose click writes "selected" and adds or removes the item's observation phrase. An item with a
 * unit is a text field whose edits MutableWatcher saves one second after typing stops, with the
 * same observation sync and, for PSAP and PDAP, a range phrase kept in preferences. getView
 * re-reads the database on every bind, so a recycled row shows the saved state of its current
 * item.
 */
package timo.ecocloud.laudoAB.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.supports.MedidasManager;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class CustomCalculosAdapter extends ArrayAdapter<CustomCalculosAdapter.PlainMedidas>{

	/**
	 * Compared with PlainMedidas.id, which is also the situacao_atributo_id of the valve row;
	 * these two items get their observation replaced in place and a range phrase stored.
	 */
	public static final int PSAP = 42;
	public static final int PDAP = 81;

	private LayoutInflater inflater = null;

	public CustomCalculosAdapter( Context context, List<PlainMedidas> objects ){
		// The resource id -1 is not used, because getView inflates line_calculos itself.
		super( context, -1, objects );
		inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}


	/**
	 * One watcher is created and attached per row view, so recycling re-targets it through
	 * setPlain instead of stacking listeners on the same EditText.
	 */
	public static class ViewHolder{

		public TextView tvTitle;
		public MutableWatcher mWatcher;
		public EditText etMedida;
		public Switch sw;

	}


	@Override
	public View getView( int position, View convertView, ViewGroup parent ){

		View view = convertView;
		final ViewHolder holder;

		if( view == null ){
			view = inflater.inflate( R.layout.line_calculos, null );

			holder = new ViewHolder();
			holder.tvTitle = (TextView) view.findViewById( R.id.line_calc_tv_name );
			holder.etMedida = (EditText) view.findViewById( R.id.line_calc_et_medida );
			holder.sw = (Switch) view.findViewById( R.id.line_calc_sw_medida );
			holder.mWatcher = new MutableWatcher();
			holder.etMedida.addTextChangedListener( holder.mWatcher );
			view.setTag( holder );
		} else{
			holder = (ViewHolder) view.getTag();
		}

		final PlainMedidas plain = getItem( position );
		holder.tvTitle.setText( plain.title );

		if( plain.un == null ){ //Switch for items without a unit
			holder.sw.setVisibility( View.VISIBLE );
			holder.etMedida.setVisibility( View.GONE );
			// The listener is replaced on every bind, so it captures the current item and holder.
			holder.sw.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View clickedView ) {

					DBHelperABValvas _db = new DBHelperABValvas( getContext() );

					HashMap<String, String> params = new HashMap<>();

					params.put( "selected", ( holder.sw.isChecked() ? "1" : "0" ) );

					_db.update( params, String.valueOf( plain.id ) );

					// The row is read back after the update so the phrase and ids come from the
					// database; the first row with this id is used.
					ArrayList<HashMap<String, String>> list = ( new DBHelperABValvas( CustomCalculosAdapter.this.getContext() ) ).where( "situacao_atributo_id", "=", String.valueOf( plain.id ) ).execute();

					HashMap<String, String> item = list.get( 0 );

					int i = 0;

					// An empty frase_observacao means no observation. When checked, the phrase is
					// added only if no map already has it as a key. When unchecked, the first map
					// holding it is removed at index i, the count of maps passed before it, and
					// the loop is left at once so its iterator is not used on the changed list.
					if( !"".equals( item.get( "frase_observacao" ) ) ) {

						if( holder.sw.isChecked() ) {

							for( HashMap<String, AdapterObservacao.Observacoes> ob : TabsPagerLaudarABAdapter.observacoes ) {

								for( String key : ob.keySet() ) {

									if( key.equals( item.get( "frase_observacao" ) ) ) {

										return;

									}

								}

								i++;

							}

							HashMap observacao = new HashMap();

							observacao.put( item.get( "frase_observacao" ), new AdapterObservacao.Observacoes( Integer.parseInt( item.get( "situacao_atributo_id" ) ), item.get( "frase_observacao" ), item.get( "frase_id" ) ) );

							TabsPagerLaudarABAdapter.observacoes.add( observacao );

						} else {

							for( HashMap<String, AdapterObservacao.Observacoes> ob : TabsPagerLaudarABAdapter.observacoes ) {

								for( String key : ob.keySet() ) {

									if( key.equals( item.get( "frase_observacao" ) ) ) {

										TabsPagerLaudarABAdapter.observacoes.remove( i );

										return;

									}

								}

								i++;

							}

						}

					}

				}

			});
		} else { //Edit Text for everything else

			holder.sw.setVisibility( View.GONE );
			holder.etMedida.setHint( plain.un );
			holder.etMedida.setVisibility( View.VISIBLE );
			holder.mWatcher.setPlain( plain );
			holder.mWatcher.setActive( true );

		}

		// a reused row starts empty and unchecked, then shows the stored state if any
		holder.mWatcher.setActive( false );
		holder.etMedida.setText( "" );
		holder.mWatcher.setActive( true );
		holder.sw.setChecked( false );

		// Get valve data from DB
		ArrayList<HashMap<String, String>> list = ( new DBHelperABValvas( getContext() ) ).where( " ( selected", "=", 1, "OR" ).where( "valor_valva", "!=", "\'\'", " ) AND " ).where( "situacao_atributo_id", "=", plain.id ).execute();

		// With no matching row the field stays empty and the switch unchecked, as set above;
		// otherwise only the first row is read.
		if( list.size() > 0 ) {
			HashMap<String, String> item = list.get( 0 );

			final String valor_valva = item.get( "valor_valva" ),
			             un_valva = item.get( "unidade_medida_valva" ),
			             selected = item.get( "selected" );

			// a stored value with its unit fills the field, otherwise a selected row checks the switch
			if( !valor_valva.equals( "" ) && !un_valva.equals( "" ) ){
				holder.mWatcher.setActive( false );
				holder.etMedida.setText( item.get( "valor_valva" ) );
				holder.mWatcher.setActive( true );
				holder.sw.setChecked( false );
			} else if( selected.equals( "1" ) ){
				holder.mWatcher.setActive( false );
				holder.etMedida.setText( "" );
				holder.mWatcher.setActive( true );
				holder.sw.setChecked( true );
			}

		}

		return view;

	}


	/**
	 * One row's item: its title, its unit (null means a switch row) and its valve row id. It is
	 * Parcelable so a list of items can travel in a Bundle or Intent.
	 */
	public static class PlainMedidas implements Parcelable{

		public PlainMedidas(String title, String un, int id) {
			this.title = title;
			this.un = un;
			this.id = id;
		}

		public String title, un;
		public int id;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written as title, un, id and must be read back in that order by the
			// Parcel constructor; writeString also carries the null unit of switch rows.
			dest.writeString(this.title);
			dest.writeString(this.un);
			dest.writeInt(this.id);
		}

		protected PlainMedidas(Parcel in) {
			this.title = in.readString();
			this.un = in.readString();
			this.id = in.readInt();
		}

		public static final Parcelable.Creator<PlainMedidas> CREATOR = new Parcelable.Creator<PlainMedidas>() {
			@Override
			public PlainMedidas createFromParcel( Parcel source ) {
				return new PlainMedidas(source);
			}

			@Override
			public PlainMedidas[] newArray(int size) {
				return new PlainMedidas[size];
			}
		};

	}


	/**
	 * Saves typed values for the item its row currently shows. getView turns mActive off around
	 * its own setText calls, so filling a row from the database schedules no save; mTask is the
	 * one pending save for this row.
	 */
	class MutableWatcher implements TextWatcher{

		private PlainMedidas mPlain;
		private boolean mActive;
		private final Handler mHandler = new Handler( Looper.getMainLooper() );
		private Runnable mTask;

		void setActive( final boolean b ){
			mActive = b;
		}

		void setPlain( final PlainMedidas plain ){
			if( plain != mPlain )
				mTask = null; // what was typed for the previous item is still saved
			mPlain = plain;
		}

		@Override
		public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after ){
		}

		@Override
		public void onTextChanged( final CharSequence s, final int start, final int before, final int count ){
		}

		@Override
		public void afterTextChanged( final Editable editable ){
			if( mActive ){

				// debounce: only the last change within one second is saved, on the main thread
				// (where the screens also change the observations list); the item and text are taken now
				if( mTask != null ) {
					mHandler.removeCallbacks( mTask );
				}
				final PlainMedidas plain = mPlain;
				final String valor = editable.toString();
				mTask = new Runnable() {

					@Override
					public void run() {

						DBHelperABValvas _db = new DBHelperABValvas( getContext() );

						HashMap<String, String> params = new HashMap<>();

						// A non-empty value marks the row selected and an empty one unselects it,
						// so clearing the field also drops the valve from what SendLaudoABActivity
						// sends.
						params.put( "unidade_medida_valva", plain.un );
						params.put( "valor_valva", valor );

						if( valor.length() > 0 ) {

							params.put( "selected", "1" );

						} else {

							params.put( "selected", "0" );

						}

						_db.update( params, String.valueOf( plain.id ) );

						System.out.println( plain.un + "; plain.id = " + plain.id );

						ArrayList<HashMap<String, String>> list = ( new DBHelperABValvas( CustomCalculosAdapter.this.getContext() ) ).where( "situacao_atributo_id", "=", String.valueOf( plain.id ) ).execute();

						HashMap<String, String> item = list.get( 0 );

						int i = 0;

						if( !"".equals( item.get( "frase_observacao" ) ) ) {

							if( valor.length() > 0 ) {

								HashMap observacao = new HashMap();

								// For PSAP and PDAP the old observation is removed and the new
								// one, carrying value and unit, is inserted at the same index. For
								// example, with three maps and the phrase in the second, i stops
								// at 1 and the new map goes back to 1. With no old entry, i ends
								// equal to the list size and the insert appends.
								if( plain.id == PSAP || plain.id == PDAP ){

									boolean return_key = false;

									for( HashMap<String, AdapterObservacao.Observacoes> ob : TabsPagerLaudarABAdapter.observacoes ) {

										for( String key : ob.keySet() ) {

											if( key.equals( item.get( "frase_observacao" ) ) ) {

												TabsPagerLaudarABAdapter.observacoes.remove( i );

												return_key = true;

												break;

											}

										}

										if( return_key ) {

											break;

										}

										i++;

									}

									observacao.put( item.get( "frase_observacao" ), new AdapterObservacao.Observacoes( Integer.parseInt( item.get( "situacao_atributo_id" ) ), item.get( "frase_observacao" ), item.get( "frase_id" ), item.get( "valor_valva" ), item.get( "unidade_medida_valva" ) ) );

									String pref_tag = ( plain.id == PSAP ) ? "LAUDO_AB_PSAP" : "LAUDO_AB_PDAP";

									float value_sistole = 0; // a value not yet a number ("." or ",") has no range phrase
									try {
										value_sistole = Float.valueOf( item.get( "valor_valva" ) );
									} catch( NumberFormatException e ) {
										e.printStackTrace();
									}

									HashMap<String, Object> data = ( new MedidasManager( getContext() ) ).getRangeMedida( 16, value_sistole );

									UserDefaults ud_laudo = new UserDefaults( CustomCalculosAdapter.this.getContext(), "UD_LAUDO_AB" );

									// A non-empty MEDIDA_FRASE_ID means a range phrase applies:
									// its printed text and the order position are stored under
									// LAUDO_AB_PSAP or LAUDO_AB_PDAP, otherwise that key is
									// removed.
									if( data.get( "MEDIDA_FRASE_ID" ).toString().length() > 0 ) {

										Set data_set = new HashSet();

										String position = Utils.getPositionToOrderID( getContext() );

										data_set.add( position );
										data_set.add( data.get( "MEDIDA_FRASE_IMPRESSO" ).toString() );

										ud_laudo.write( pref_tag, data_set );

									} else {

										ud_laudo.remove( pref_tag );

									}

									TabsPagerLaudarABAdapter.observacoes.add( i, observacao );

									return;

								} else {

									// Other items are added once: the loop returns if the phrase
									// is already a key, otherwise the new map is appended below.
									for( HashMap<String, AdapterObservacao.Observacoes> ob : TabsPagerLaudarABAdapter.observacoes ) {

										for( String key : ob.keySet() ) {

											if( key.equals( item.get( "frase_observacao" ) ) ) {

												return;

											}

										}

										i++;

									}

								}

								observacao.put( item.get( "frase_observacao" ), new AdapterObservacao.Observacoes( Integer.parseInt( item.get( "situacao_atributo_id" ) ), item.get( "frase_observacao" ), item.get( "frase_id" ) ) );

								TabsPagerLaudarABAdapter.observacoes.add( observacao );

							} else {

								// An emptied field removes the first map holding the phrase and
								// returns at once, so the loop never continues over the changed
								// list.
								for( HashMap<String, AdapterObservacao.Observacoes> ob : TabsPagerLaudarABAdapter.observacoes ) {

									for( String key : ob.keySet() ) {

										if( key.equals( item.get( "frase_observacao" ) ) ) {

											TabsPagerLaudarABAdapter.observacoes.remove( i );

											return;

										}

									}

									i++;

								}

							}

						}

					}

				};
				mHandler.postDelayed( mTask, 1000 );

			}

		}

	}

}
