/*
 * Lets the user pick one of four report models, A to D, and sends that choice to the server. Each
 * model is a tappable panel with a description and an info button. onCreate either hands over to a
 * step screen on first use or highlights the panel that matches the stored LaudoVersionTAG. The
 * SetHold listeners then keep currentLaudoID in step with whichever panel is highlighted. The
 * conclude menu item builds a ChangeModel, which posts the token and currentLaudoID; after a
 * successful reply it starts GetFrases with this activity as its CallBackGetFrases, and onSuccess
 * closes the screen when clinics exist.
 */
package timo.ecocloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.interfaces.CallBackGetFrases;
import timo.ecocloud.supports.GetFrases;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class SelecionarLaudoActivity extends AppCompatActivity implements CallBackGetFrases
{
    @BindView(R.id.info_laudo_a)
    protected ImageButton infoLaudoA;

    @BindView(R.id.info_laudo_b)
    protected ImageButton infoLaudoB;

    @BindView(R.id.info_laudo_c)
    protected ImageButton infoLaudoC;

    @BindView(R.id.info_laudo_d)
    protected ImageButton infoLaudoD;

    @BindView(R.id.hold_laudo_a)
    protected RelativeLayout holdA;

    @BindView(R.id.hold_laudo_b)
    protected RelativeLayout holdB;

    @BindView(R.id.hold_laudo_c)
    protected RelativeLayout holdC;

    @BindView(R.id.hold_laudo_d)
    protected RelativeLayout holdD;

    @BindView(R.id.desc_laudo_a)
    protected TextView descA;

    @BindView(R.id.desc_laudo_b)
    protected TextView descB;

    @BindView(R.id.desc_laudo_c)
    protected TextView descC;

    @BindView(R.id.desc_laudo_d)
    protected TextView descD;

    /**
     * Model number sent by the conclude action. It starts as the stored LaudoVersionTAG and each
     * panel tap replaces it with 1 to 4.
     */
    private int currentLaudoID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecionar_laudo);
        ButterKnife.bind(this);
        Utils.setBar(getSupportActionBar(), "Modelo de laudo");

        UserDefaults defaults = new UserDefaults(this);

        // Until the SELECIONAR_MODELO_OPENED key exists, the screen hands over to
        // HoldStepsActivity with the model-selection step layout and closes itself. The return
        // skips listener setup and highlighting on an activity that is already finishing.
        if(!defaults.hasKey("SELECIONAR_MODELO_OPENED"))
        {
            Intent intent = new Intent(SelecionarLaudoActivity.this, HoldStepsActivity.class);
            intent.putExtra("LAYOUT_KEY", R.layout.step_selecionar_laudo);
            startActivity(intent);
            finish();
            return;
        }

        // SetHold keeps no state of its own, so the four panels behave alike and differ only by
        // the view passed to onClick.
        holdA.setOnClickListener(new SetHold());
        holdB.setOnClickListener(new SetHold());
        holdC.setOnClickListener(new SetHold());
        holdD.setOnClickListener(new SetHold());

        // Each listener gets its title, PDF file name and description here, once per screen
        // creation.
        infoLaudoA.setOnClickListener(new OpenLaudoModel("Laudo A", "a.pdf", getString(R.string.descLA)));
        infoLaudoB.setOnClickListener(new OpenLaudoModel("Laudo B", "b.pdf", getString(R.string.descLB)));
        infoLaudoC.setOnClickListener(new OpenLaudoModel("Laudo C", "c.pdf", getString(R.string.descLC)));
        infoLaudoD.setOnClickListener(new OpenLaudoModel("Laudo D", "d.pdf", getString(R.string.descLD)));

        // The cast needs the stored value to be an Integer. The same number goes into
        // currentLaudoID, so concluding without tapping a panel resends the stored model.
        int laudoId = (int)defaults.read("LaudoVersionTAG");
        currentLaudoID = laudoId;

        // Only 1 to 4 highlight a panel; any other value leaves every panel as the layout draws
        // it, while currentLaudoID still holds that value. C and D share the select_cd drawable.
        switch (laudoId)
        {
            case 1:
                holdA.setBackgroundResource(R.drawable.select_a);
                descA.setTextColor(Color.WHITE);
                infoLaudoA.setImageResource(R.mipmap.ic_search_on);
                break;

            case 2:
                holdB.setBackgroundResource(R.drawable.select_b);
                descB.setTextColor(Color.WHITE);
                infoLaudoB.setImageResource(R.mipmap.ic_search_on);
                break;

            case 3:
                holdC.setBackgroundResource(R.drawable.select_cd);
                descC.setTextColor(Color.WHITE);
                infoLaudoC.setImageResource(R.mipmap.ic_search_on);
                break;

            case 4:
                holdD.setBackgroundResource(R.drawable.select_cd);
                descD.setTextColor(Color.WHITE);
                infoLaudoD.setImageResource(R.mipmap.ic_search_on);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // ChangeModel declares JSONException for building its request body; the exception is
        // printed and the item still counts as handled.
        if (id == R.id.action_concluir)
        {
            try
            {
                new ChangeModel();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return true;
        }

        // Any other item, including the home button, closes the screen before the default handling
        // runs.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_selecionar_laudo, menu);
        return true;
    }

    /**
     * CallBackGetFrases result for the GetFrases run that ChangeModel starts. The screen closes
     * only when clinics exist and otherwise stays open; isLaudandoCaixa is ignored.
     */
    @Override
    public void onSuccess(boolean hasClinicas, boolean isLaudandoCaixa)
    {
        if(hasClinicas)
            finish();
    }

    @Override
    public Activity context()
    {
        return this;
    }

    /**
     * Info-button listener that opens PdfSelecionarModeloActivity. The intent is built once, when
     * the listener is created, so every click reuses the same title, file name and description
     * extras.
     */
    private class OpenLaudoModel implements View.OnClickListener
    {
        private Intent intent = new Intent(SelecionarLaudoActivity.this, PdfSelecionarModeloActivity.class);

        public OpenLaudoModel(String laudoTitle, String laudoFile, String textDesc)
        {
            intent.putExtra("NAME_LAUDO", laudoTitle);
            intent.putExtra("URL_FILE", laudoFile);
            intent.putExtra("TEXT_DESC", textDesc);
        }

        @Override
        public void onClick(View v)
        {
            startActivity(intent);
        }
    }

    /**
     * All the work happens in the constructor: creating an instance sends the request, and the
     * caller does not keep the object.
     */
    private class ChangeModel
    {
        public ChangeModel() throws JSONException
        {
            UserDefaults defaults = new UserDefaults(SelecionarLaudoActivity.this);

            JSONObject body = new JSONObject();
            // Token and model number make up the whole request body.
            body.put("token", defaults.read("UserTokenTAG"));
            body.put("laudo_tipo", currentLaudoID);

            Post post = new Post(timo.ecocloud.supports.WSConfig.URL_MUDAR_TIPO_LAUDO);
            post.setBody(body);
            Request request = new Request(post);

            request.setListener(new ResultClassCustom(SelecionarLaudoActivity.this, R.string.app_name, "Aguarde. Alterando modelo de laudo no servidor...")
            {
                @Override
                public void onSuccess(JSONObject json, boolean sucess) throws Exception
                {
                    String message;

                    // On success the phrase list is reloaded for the new model, with this activity
                    // as the callback that decides whether to close. On failure the screen closes
                    // at once, and either way a long toast reports the outcome.
                    if(sucess)
                    {
                        new GetFrases(SelecionarLaudoActivity.this, (String)defaults.read("UserTokenTAG"), currentLaudoID, true);
                        message = "Modelo de laudo alterado com sucesso";
                    }
                    else
                    {
                        SelecionarLaudoActivity.this.finish();
                        message = "Erro ao alterar modelo de laudo. Verifique sua conexão com a internet e tente novamente";
                    }

                    Toast.makeText(SelecionarLaudoActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });

            request.execute();
        }
    }

    /**
     * Panel tap handler. It first repaints all four panels as unselected, then highlights the
     * tapped one and records its model number, so exactly one panel looks selected after each tap.
     */
    private class SetHold implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            holdA.setBackgroundResource(R.drawable.unselect_a);
            holdB.setBackgroundResource(R.drawable.unselect_b);
            holdC.setBackgroundResource(R.drawable.unselect_cd);
            holdD.setBackgroundResource(R.drawable.unselect_cd);

            int grayColor = Color.rgb(120, 127, 155);

            descA.setTextColor(grayColor);
            descB.setTextColor(grayColor);
            descC.setTextColor(grayColor);
            descD.setTextColor(grayColor);

            infoLaudoA.setImageResource(R.mipmap.ic_search_off);
            infoLaudoB.setImageResource(R.mipmap.ic_search_off);
            infoLaudoC.setImageResource(R.mipmap.ic_search_off);
            infoLaudoD.setImageResource(R.mipmap.ic_search_off);

            // The cast holds because this listener is attached only to the four RelativeLayout
            // panels; the overload below does the highlighting.
            this.onClick((RelativeLayout)v);
        }

        public void onClick(RelativeLayout hold)
        {
            // View does not override equals, so these checks compare by reference. Anything that
            // is not A, B or C falls through to D. Tapping holdC, for example, sets select_cd,
            // turns descC white, switches infoLaudoC to ic_search_on and sets currentLaudoID to 3.
            if(hold.equals(holdA))
            {
                holdA.setBackgroundResource(R.drawable.select_a);
                setNewColorText(descA);
                setNewIconInfo(infoLaudoA);
                currentLaudoID = 1;
            }
            else if(hold.equals(holdB))
            {
                holdB.setBackgroundResource(R.drawable.select_b);
                setNewColorText(descB);
                setNewIconInfo(infoLaudoB);
                currentLaudoID = 2;
            }
            else if(hold.equals(holdC))
            {
                holdC.setBackgroundResource(R.drawable.select_cd);
                setNewColorText(descC);
                setNewIconInfo(infoLaudoC);
                currentLaudoID = 3;
            }
            else
            {
                holdD.setBackgroundResource(R.drawable.select_cd);
                setNewColorText(descD);
                setNewIconInfo(infoLaudoD);
                currentLaudoID = 4;
            }
        }

        private void setNewColorText(TextView descRef)
        {
            descRef.setTextColor(Color.WHITE);
        }

        private void setNewIconInfo(ImageButton iconSearch)
        {
            iconSearch.setImageResource(R.mipmap.ic_search_on);
        }
    }
}
