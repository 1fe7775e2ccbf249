/*
 * An abstract report-editing screen that shows tabbed pages in a ViewPager. Subclasses build
 * tabsPagerAdapter in setTabsPage and then call setTabsPageEnd to attach it to the pager and the
 * tab strip. Child screens report back a TypeBackLaudar status: GERADO and GUARDAR close this
 * screen, CORRIGIR returns to the first tab, and NORMAL only logs. On back press the user is asked
 * whether to discard the report, which clears its stored data. checkFields checks the six
 * measurements stored in the preferences named by UD_LAUDO.
 */
package timo.ecocloud.commons.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.orhanobut.hawk.Hawk;

import org.json.JSONException;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.adapters.MediaAdapter;
import timo.ecocloud.commons.adapters.TabsPageLaudar;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.supports.TypeBackLaudar;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public abstract class ActivityLaudar extends ActivityGuardar
{
	protected ViewPager viewPager;
	protected TabsPageLaudar tabsPagerAdapter;

	/**
	 * These static, non-final values have no value here; UD_LAUDO must be assigned before
	 * checkFields runs, since it reads preferences under that name and calls equals on it.
	 */
	public static String UD_LAUDO;
	public static String NAME_STATUS;


	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		// Each report starts from its own kept photos (or none), with no exam image chosen for another
		ActivityLaudarInserirImagens.images = ActivityLaudarInserirImagens.keptImages(this);
		Hawk.delete(MediaAdapter.CHOSEN_MEDIAS);
		setContentView(R.layout.activity_laudar);
		Utils.setBar(getSupportActionBar(), "Laudar");

		viewPager = findViewById(R.id.pager);
		try
		{
			// If building the tabs throws, the error is only printed and the pager is left without
			// an adapter.
			setTabsPage(isLaudando);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}


	}

	protected void setTabsPageEnd ( )
	{
		viewPager.setAdapter(tabsPagerAdapter);
		// Setting the limit to the page count keeps every tab page alive instead of letting the
		// ViewPager destroy pages that are off screen.
		viewPager.setOffscreenPageLimit(tabsPagerAdapter.getCount());

		PagerSlidingTabStrip tabsStrip = findViewById(R.id.tabs);
		tabsStrip.setViewPager(viewPager);
		tabsStrip.setTextColor(Color.WHITE);
		tabsStrip.setTextSize(30);
		// The adapter itself receives page-change events, so TabsPageLaudar has to act as a
		// page-change listener.
		tabsStrip.setOnPageChangeListener(tabsPagerAdapter);
	}

	protected abstract void setTabsPage ( boolean isLaudando )
		throws JSONException;


	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = data.getExtras();
		if (b.getSerializable(NAME_STATUS) == TypeBackLaudar.GERADO)
		{

			finish();
		}
		else if (b.getSerializable(NAME_STATUS) == TypeBackLaudar.CORRIGIR)
		{
			// CORRIGIR sends the user back to the first tab to correct the report.
			viewPager.setCurrentItem(0);
		}
		else if (b.getSerializable(NAME_STATUS) == TypeBackLaudar.GUARDAR)
		{
			System.out.println("ActivityLaudar.onActivityResult == GUARDAR");
			finish();
		}
		else if (b.getSerializable(NAME_STATUS) == TypeBackLaudar.NORMAL)
		{
			System.out.println("ActivityLaudar.onActivityResult == NORMAL");
		}
	}


	@Override
	public abstract boolean onOptionsItemSelected ( MenuItem item );

	@Override
	public void onBackPressed ( )
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("O que deseja fazer?");
		b.setMessage(R.string.str_alert_cancelar_laudo);
		b.setPositiveButton("Sim", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick ( DialogInterface dialog, int which )
			{
				// The stored report data is cleared before the screen closes.
				onClickYes();
				finish();
			}
		});
		b.setNegativeButton("Não", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick ( DialogInterface dialog, int which )
			{
				dialog.dismiss();
			}
		});
		// The neutral choice is handled by this activity's own dialog click handler.
		b.setNeutralButton("Laudar depois", this);
		b.show();
	}

	protected void onClickYes ( )
	{

		// The key is built per report; for example, with laudoId 7 it is "diastMeasures7".
		if (Hawk.contains("diastMeasures" + laudoId))
		{
			Hawk.delete("diastMeasures" + laudoId);
		}
		clearTableDefault();
		clearKeepersTable();
	}

	@Override
	public boolean onCreateOptionsMenu ( Menu menu )
	{

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gerar_laudo, menu);
		return true;
	}




	protected boolean checkFields ( )
	{
		UserDefaults pref = new UserDefaults(this, UD_LAUDO);


		float atrioEsquerdo =
			Utils.getValueFromPref(pref, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_ESQUERDO);
		float raizAortica =
			Utils.getValueFromPref(pref, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.RAIZ_AORTICA);
		float diametroSistolico =
			Utils.getValueFromPref(pref, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);
		float septoInter =
			Utils.getValueFromPref(pref, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO);
		float paredePosteri =
			Utils.getValueFromPref(pref, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
		float diametroDiastolico =
			Utils.getValueFromPref(pref, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);


		// Every measurement must be strictly greater than zero; for example, a septum value of 0
		// with all others positive gives false and shows the toast.
		boolean result = atrioEsquerdo > 0
			&& raizAortica > 0
			&& diametroSistolico > 0
			&& septoInter > 0
			&& paredePosteri > 0
			&& diametroDiastolico > 0;

		if (!result)
		{
			Toast.makeText(this, "É necessário preencher todas as medidas", Toast.LENGTH_SHORT).show();
		}

		// For AB reports there is a further check: the result turns false when isAccessID is false
		// even if all measurements are set, and in that case both toasts can appear.
		if (UD_LAUDO.equals("UD_LAUDO_AB"))
		{


			if (!TabsPagerLaudarABAdapter.isAccessID)
			{
				Toast.makeText(this, "Verifique a impressão diagnóstica", Toast.LENGTH_SHORT).show();
				result = false;
			}
		}
		return result;
	}

	/**
	 * This request code has the value 1, the same as ActivityID's GO_TO_LAUDO_GERADO.
	 */
	protected static final int GO_TO_LAUDO_ID = 1;


}
