/*
 * Collects a new clinic's details in a form, lets the user attach a logo from the camera or
 * gallery, and posts everything as JSON to the clinic registration web service. Picking a state
 * starts a city lookup whose response fills cidadesMap and turns the city field into a picker.
 * That map is then used both to validate the city and to turn its name into the cidade_id that is
 * sent. A chosen image is downscaled, shown on the button and kept as Base64 in
 * imageClinicaConverted until the save action reads it. Extras on the starting intent decide
 * whether back navigation is allowed and where the user goes after a successful save.
 */
package timo.ecocloud;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.SupportPermissions;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class CadastroClinicaActivity extends AppCompatActivity {

    @BindView(R.id.tv_logo) protected TextView getTvLogo;
    @BindView(R.id.et_nome_clinica) protected EditText getEtNomeClinica;
    @BindView(R.id.et_endereco_clinica) protected EditText getEtEndereco;
    @BindView(R.id.et_numero_clinica) protected EditText getEtNumero;
    @BindView(R.id.et_complemento_clinica) protected EditText getEtComplemento;
    @BindView(R.id.et_cidade_clinica) protected EditText getEtCidade;
    @BindView(R.id.et_estado_clinica) protected EditText getEtEstado;
    @BindView(R.id.et_telefone_clinica) protected EditText getEtTelefone;
    @BindView(R.id.ib_add_image_clinica) protected ImageButton ibAddImageClinica;
    /**
     * Path of the file the camera app is asked to write to; set just before the capture intent
     * starts and read back in onActivityResult. Being static, it is not tied to this instance and
     * lasts as long as the process does.
     */
    private static String uriNewImage;
    /**
     * Base64 of the last decoded logo; it stays null until an image is picked, and putting null
     * into a JSONObject leaves 'logo' out of the request body.
     */
    private String imageClinicaConverted;
    /**
     * City name to server id for the currently selected state; it is empty until a city list
     * arrives, so fieldEmpty reports the city field until then.
     */
    private HashMap<String,Integer> cidadesMap = new HashMap<>();
    /**
     * Cleared when the activity is started with the FROM_HOLD extra; onBackPressed then ignores
     * the back key.
     */
    private boolean ableToBack = true;
    private static final String URL_CADASTRAR_CLINICA = timo.ecocloud.supports.WSConfig.URL_CADASTRAR_CLINICA;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (1) from a camera capture
     * (2).
     */
    private static final int REQUEST_CODE = 1, REQUEST_TAKE_PHOTO = 2;
    private SupportPermissions supportPermissions = new SupportPermissions();
    private Bundle bundle;
    /**
     * Extra key checked after a successful save to choose between opening the hold steps screen
     * and just showing a toast.
     */
    public static final String ORIGIN_HOLD = "ORIGIN_CALL_HOLD";

    /**
     * Decodes an image file at a reduced size so it fits roughly within reqWidth by reqHeight. A
     * first bounds-only pass reads the dimensions without allocating pixels. The sample size comes
     * from the height first, and is replaced by a width-based one when the width would still be
     * too large. Example with 1000 by 700: a 4000x1500 image gives round(1500/700)=2, width
     * 4000/2=2000 is still over 1000, so the size becomes round(4000/1000)=4. An image no taller
     * than reqHeight and no wider than reqWidth keeps 1 and decodes at full size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // RGB_565 stores two bytes per pixel with no alpha, half the memory of the default
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;

        // Rounded, not floored: a height of 1000 against 700 gives 1.43, which rounds to 1, so
        // that image is not downscaled by height.
        if (height > reqHeight) {
            inSampleSize = Math.round((float)height / (float)reqHeight);
        }

        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float)width / (float)reqWidth);
        }

        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_clinica);

        /*  Solicita e ver as permissões  */
        supportPermissions.requestForPermission(this,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Binding must happen before the fields below are used; it assigns each @BindView field
        // from the inflated layout.
        ButterKnife.bind(this);
        this.bundle = getIntent().getExtras();
        ActionBar actionBar = Utils.setBar(getSupportActionBar(),"Cadastrar clínica");
        // When opened with FROM_HOLD, both the up arrow and the back key are disabled, so the
        // screen offers no back navigation.
        if(this.bundle != null && this.bundle.getBoolean("FROM_HOLD")) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            ableToBack = false;
        }

        // The mask adds the brackets, space and dash around the eleven # positions as the user
        // types.
        MaskEditTextChangedListener maskPhone = new MaskEditTextChangedListener("(##) #####-####",getEtTelefone);
        getEtTelefone.addTextChangedListener(maskPhone);

        this.ibAddImageClinica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImageResource();
            }
        });

        // Ordered so that position plus one is the estado_id sent for cities: picking AC at index
        // 0 sends 1, and SP at index 25 sends 26.
        CharSequence[] estados = new CharSequence[]{"AC","AL","AM","AP","BA","CE","DF","ES","GO","MA","MG","MS","MT","PA","PB","PE","PI","PR","RJ","RN","RO","RR","RS","SC","SE","SP","TO"};
        this.dialog(getEtEstado,"Selecione o estado",estados);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finalizar_cadastro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow just closes the screen; any other menu item acts as the finish action,
        // which validates and then saves.
        if (id == android.R.id.home){
            this.finish();
        }
        else {

            EditText editText = this.fieldEmpty();

            // Returning false leaves the screen as it is. The toast names the field from its hint
            // with asterisks removed, so a hint 'Telefone*' would show 'Campo Telefone deve ser
            // preenchido'.
            if(editText != null) {
                Toast.makeText(this, "Campo " + editText.getHint().toString().replace("*", "") + " deve ser preenchido", Toast.LENGTH_SHORT).show();
                return false;
            }

            UserDefaults userDefaults = new UserDefaults(this);
            JSONObject bodyJson = new JSONObject();
            try {
                bodyJson.put("token",userDefaults.read("UserTokenTAG"));
                bodyJson.put("logo", this.imageClinicaConverted);
                bodyJson.put("clinica",this.doToValueTyped(this.getEtNomeClinica));
                bodyJson.put("endereco",this.doToValueTyped(this.getEtEndereco));
                bodyJson.put("numero",this.doToValueTyped(this.getEtNumero));
                bodyJson.put("complemento",this.doToValueTyped(this.getEtComplemento));
                // The typed city name is looked up in cidadesMap; fieldEmpty has already made sure
                // the name is a key, so an id is sent.
                bodyJson.put("cidade_id",this.cidadesMap.get(this.doToValueTyped(this.getEtCidade)));
                bodyJson.put("telefone",this.doToValueTyped(this.getEtTelefone));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.storeClinica(bodyJson);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while ableToBack is false.
        if(this.ableToBack)
            super.onBackPressed();
    }

    // <editor-fold defaultstate="collapsed" desc="Recebe imagem da cliente">

    private void chooseImageResource() {
        // Without both permissions it just asks again and shows no dialog; the user has to tap the
        // button once more after granting.
        if(!this.supportPermissions.hasCameraAndStoragePermissions(this)) {
            /*
             *******************************************************************************
             *******************************************************************************
             * Solicita e ver as permissões
             *******************************************************************************
             * *****************************************************************************
             */
            this.supportPermissions.requestForPermission(this,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else {
            final CharSequence[] items = {"Tirar foto", "Escolher da biblioteca", "Cancelar"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Inserir imagem");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int itemSelected) {
                    // Choices are matched by their label text, so renaming an entry in items means
                    // changing the matching comparison too.
                    if (items[itemSelected].equals("Tirar foto")) {


                        // isCamera and isExternal are checked apart from the combined check above,
                        // so a single option can still be refused with a toast.
                        if (CadastroClinicaActivity.this.supportPermissions.isCamera()) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The file name is 'ecocloud' followed by the current time in
                            // milliseconds, with no extension, placed directly in the external
                            // storage root.
                            uriNewImage = Environment.getExternalStorageDirectory()+File.separator+"ecocloud"+new Date().getTime();
                            File file = new File(uriNewImage);
                            // The camera app gets a content URI from FileProvider under the
                            // authority package name plus '.provider'. That authority, and a path
                            // covering this file, must be declared for the app, or getUriForFile
                            // throws.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file));
                            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                        }
                        else
                            Toast.makeText(CadastroClinicaActivity.this,"O EcoCloud não tem permissão para acessar à câmera",Toast.LENGTH_SHORT).show();
                    } else if (items[itemSelected].equals("Escolher da biblioteca")) {
                        if(CadastroClinicaActivity.this.supportPermissions.isExternal()) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Escolher um arquivo"), REQUEST_CODE);
                        }
                        else
                            Toast.makeText(CadastroClinicaActivity.this,"O EcoCloud não tem permissão para acessar suas fotos",Toast.LENGTH_SHORT).show();
                    } else if (items[itemSelected].equals("Cancelar")) {
                        dialogInterface.dismiss();
                    }
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int resquestCode, int resultCode, Intent data) {

        if(resultCode == RESULT_OK && resquestCode == REQUEST_TAKE_PHOTO) {
            // Reads the file the camera wrote at uriNewImage and downsamples it to roughly 1000 by
            // 700 before showing and encoding it.
            Bitmap bitmap = CadastroClinicaActivity.decodeSampledBitmapFromFile(new File(uriNewImage).getAbsolutePath(),1000,700);
            this.ibAddImageClinica.setImageBitmap(bitmap);
            this.imageClinicaConverted = Utils.toBase64(bitmap);
            // The logo label is hidden once an image is in place, in both branches.
            this.getTvLogo.setVisibility(View.GONE);
        }
        else {
            // The gallery branch does not look at resultCode; it runs whenever data came back for
            // REQUEST_CODE.
            if (resquestCode == REQUEST_CODE && data != null) {
                String newUri = this.getPath(data.getData());
                Bitmap bitmap;
                // A filesystem path is decoded with sampling; the provider fallback below decodes
                // the stream at full size.
                if (newUri != null)
                    bitmap = CadastroClinicaActivity.decodeSampledBitmapFromFile(new File(newUri).getAbsolutePath(),1000,700);
                // Sem caminho de arquivo (comum nas versões recentes), a imagem é lida pelo provedor
                else try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read failure the previous image and its Base64 stay unchanged.
                    return;
                }
                this.ibAddImageClinica.setImageBitmap(bitmap);
                this.imageClinicaConverted = Utils.toBase64(bitmap);
                this.getTvLogo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results go to supportPermissions, whose isCamera and isExternal checks
        // chooseImageResource consults later.
        this.supportPermissions.onRequestPermissionsResult(requestCode,grantResults);
    }


    /*
     * Abre e retorna a uri da foto selecionada no arrayData
     * @param uri - data para ser processada
     * @return String - o caminho completo da foto, ou null quando o provedor não o dá
     *  */

    public String getPath (Uri uri) {

        // A null uri gives a null path.
        if( uri == null)
            return null;

        //Utiliza imagem do android
        String[] projection = {MediaStore.Images.Media.DATA};
        // Asks the provider for the MediaStore DATA column, the file path behind the uri; a
        // provider that does not expose it leads to null below.
        Cursor cursor = getContentResolver().query(uri,projection,null,null,null);

        if (cursor != null) {
            //Retorna o index padrão da column
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            //Move para o primeiro indice; sem a coluna ou sem linha, não há caminho
            String data = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            // The cursor is closed before returning, whether or not a path was found.
            cursor.close();
            return data;
        }
        else
            return uri.getPath();
    }

    // </editor-fold>

    private EditText fieldEmpty() {
        // Checked in this order, and the first empty one is reported. Complemento and estado are
        // not required here, though the city check can only pass after a state was picked.
        EditText[] editTexts = new EditText[]{this.getEtNomeClinica,this.getEtEndereco,this.getEtNumero,this.getEtTelefone};

        for (EditText editText: editTexts) {
            if(this.doToValueTyped(editText).equals(""))
                return editText;
        }

        // The city must match a name from the loaded list exactly; an empty field, free text or a
        // list not yet loaded all fail here.
        if(this.cidadesMap.get(this.doToValueTyped(this.getEtCidade)) == null)
            return this.getEtCidade;
        else
            return null;
    }

    private String doToValueTyped(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Posts the clinic body; the listener's onSuccess receives the parsed response and the
     * request's success flag.
     */
    private void storeClinica(JSONObject body) {
        Post post = new Post(URL_CADASTRAR_CLINICA);
        post.setBody(body);
        Request request = new Request(post);
        request.setListener(new ResultClassCustom(this,R.string.app_name,"Salvando dados..."){
            @Override
            public void onSuccess(JSONObject jsonObject,boolean success) throws Exception {
                // On failure the screen stays open and the server's 'message' text is shown.
                if(success) {
                    // Only when the activity was started with the ORIGIN_HOLD extra is the
                    // CLINICA_WRITED flag stored and HoldStepsActivity opened on the
                    // step_cadastros layout; otherwise a toast confirms the save. Either way the
                    // screen then closes.
                    if(CadastroClinicaActivity.this.bundle != null && CadastroClinicaActivity.this.bundle.getBoolean(ORIGIN_HOLD)) {
                        // Marca em local que a Clínica já foi cadastrada
                        new UserDefaults(CadastroClinicaActivity.this).write("CLINICA_WRITED",true);
                        Intent intent = new Intent(CadastroClinicaActivity.this,HoldStepsActivity.class);
                        intent.putExtra("LAYOUT_KEY",R.layout.step_cadastros);
                        startActivity(intent);
                    }
                    else
                        Toast.makeText(CadastroClinicaActivity.this,"Clínica salva com sucesso",Toast.LENGTH_LONG).show();
                    CadastroClinicaActivity.this.finish();
                }
                else
                    Toast.makeText(CadastroClinicaActivity.this,"Falha ao tentar salvar nova clínica: "+jsonObject.getString("message"),Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }

    /**
     * Turns a text field into a picker: a click opens a list dialog, and the chosen label is
     * written into the field. The field is cleared first, so reusing it for the city field drops
     * any city picked for an earlier state.
     */
    private void dialog(final EditText editText, final CharSequence titulo, final CharSequence[] items) {
        editText.setText(null);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CadastroClinicaActivity.this);
                builder.setTitle(titulo)
                       .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing a state starts the city request for that state's position
                            // plus one, before the field shows the new state.
                            if(editText.equals(CadastroClinicaActivity.this.getEtEstado)) {
                                new GetCidadesEstado(which+1);
                            }
                            editText.setText(items[which]);
                         }
                });
                builder.show();
            }
        });
    }

    //*******************************************************************************************************************
    /*
    * Busca no webservice todas as cidades possiveis do Estado
    *
    ********************************************************************************************************************/

    private class GetCidadesEstado {

        private final String URL_BUSCAR_CIDADES = timo.ecocloud.supports.WSConfig.URL_LISTAR_CIDADES;

        /**
         * All the work happens in this constructor: it posts estado_id, and the instance itself is
         * not kept. On response the city map is rebuilt and the city field becomes a picker over
         * the returned names; the success flag is not looked at.
         */
        public GetCidadesEstado(int estadoId) {
            JSONObject bodyJson = new JSONObject();
            try {
                bodyJson.put("estado_id",estadoId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Post post = new Post(URL_BUSCAR_CIDADES);
            post.setBody(bodyJson);
            Request request = new Request(post);
            request.setListener(new ResultClassCustom(CadastroClinicaActivity.this,R.string.app_name,"Buscando cidades"){
                @Override
                public void onSuccess(JSONObject jsonObject,boolean success) throws Exception {
                    // A new map replaces the old one, so names from a previous state no longer
                    // match.
                    CadastroClinicaActivity.this.cidadesMap = new HashMap<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("cidades");
                    CharSequence[] cidadesNames = new CharSequence[jsonArray.length()];
                    for(int i = 0 ; i < jsonArray.length() ; i++) {
                        JSONObject cidade = jsonArray.getJSONObject(i);
                        String cidadeName = cidade.getString("cidade");
                        Integer cidadeId = cidade.getInt("cidade_id");
                        // If two entries share a name, the later id wins in the map, while both
                        // names still appear in the list.
                        CadastroClinicaActivity.this.cidadesMap.put(cidadeName,cidadeId);
                        cidadesNames[i] = cidadeName;
                    }

                    CadastroClinicaActivity.this.dialog(CadastroClinicaActivity.this.getEtCidade,"Selecione a cidade",cidadesNames);
                }
            });
            request.execute();
        }
    }
}
