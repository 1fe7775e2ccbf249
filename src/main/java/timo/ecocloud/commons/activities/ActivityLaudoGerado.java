package timo.ecocloud.commons.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.supports.MedidasManager;
import timo.ecocloud.supports.TypeBackLaudar;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public abstract class ActivityLaudoGerado extends ActivityGuardar {

    private static final int GO_TO_INSERIR_IMAGENS = 2;

    @BindView(R.id.laudo_gerado_iv_logo) protected ImageView ivLogoClinica;
    @BindView(R.id.laudo_gerado_tv_clinica_name) protected TextView tvNomeClinica;
    @BindView(R.id.laudo_gerado_tv_clinica_address) protected TextView tvEnderecoClinica;
    @BindView(R.id.laudo_gerado_tv_clinica_phone) protected TextView tvTelefoneClinica;
    @BindView(R.id.laudo_gerado_tv_patient_name) protected TextView tvNomePaciente;
    @BindView(R.id.laudo_gerado_tv_doctor_name) protected TextView tvNomeMedico;
    @BindView(R.id.laudo_gerado_data_nasc) protected TextView tvDtNascimentoPaciente;
    @BindView(R.id.laudo_gerado_tv_idade) protected TextView tvIdadePaciente;
    @BindView(R.id.laudo_gerado_tv_sexo) protected TextView tvSexoPaciente;
    @BindView(R.id.laudo_gerado_tv_convenio) protected TextView tvConvenioPaciente;
    @BindView(R.id.laudo_gerado_tv_date) protected TextView tvDtConsulta;
    @BindView(R.id.laudo_gerado_tv_peso_value) protected TextView tvPesoPaciente;
    @BindView(R.id.laudo_gerado_tv_altura_value) protected TextView tvAlturaPaciente;
    @BindView(R.id.laudo_gerado_tv_superficie_corporea_value) protected TextView tvSuperficieCorporea;
    @BindView(R.id.laudo_gerado_tv_laudo_title) protected TextView tvTituloLaudo;
    @BindView(R.id.laudo_gerado_bt_corrigir) protected Button btCorrigir;
    @BindView(R.id.laudo_gerado_bt_inserir_imagens) protected Button btInserirImagem;
    @BindView(R.id.table_medidas) protected View vTable;
    @BindView(R.id.laudo_gerado_tv_comentarios_observacao) protected TextView tvComentarios;
    @BindView(R.id.laudo_gerado_tv_id_title) protected TextView tvIdTitle;
    @BindView(R.id.laudo_gerado_tv_id) protected TextView tvId;
    @BindView(R.id.laudo_gerado_tv_dr_name) protected TextView tvNomeMedicoAssinatura;
    @BindView(R.id.laudo_gerado_iv_sign) protected ImageView ivAssinatura;
    @BindView(R.id.laudo_gerado_tv_crm) protected TextView tvCrm;

    protected UserDefaults defaults;
    protected UserDefaults defaultsMain;
    protected ArrayList<String> images;

    protected String valueFe, valueEspessura, valueIndiceMassa, valueSuperficie;
    protected JSONArray arrMedidas = new JSONArray();

    protected abstract int getLayoutBody();

    protected abstract HashMap getValorReferencia(int referenciaId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laudo_gerado);
        getLayoutInflater().inflate(getLayoutBody(), findViewById(R.id.container_body), true);
        ButterKnife.bind(this);

        Utils.setBar(getSupportActionBar(), "Laudo");

        defaults = new UserDefaults(this, ActivityLaudar.UD_LAUDO);
        defaultsMain = new UserDefaults(this);

        // Seis posições, uma para cada imagem do laudo, com as que o laudo já tem
        images = new ArrayList<>();
        if (ActivityLaudarInserirImagens.images != null) {
            images.addAll(ActivityLaudarInserirImagens.images);
        }
        while (images.size() < 6) {
            images.add("");
        }

        setCabecalho();

        btCorrigir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra(ActivityLaudar.NAME_STATUS, TypeBackLaudar.CORRIGIR);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btInserirImagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityLaudoGerado.this, ActivityLaudarInserirImagens.class);
                i.putExtra(ActivityLaudarInserirImagens.KEY_PHOTOS_ADDED, images);
                startActivityForResult(i, GO_TO_INSERIR_IMAGENS);
            }
        });
    }

    private void setCabecalho() {
        try {
            JSONObject paciente = dadosPaciente.getJSONObject("paciente");
            SimpleDateFormat formatBr = new SimpleDateFormat("dd/MM/yyyy");

            tvNomePaciente.setText(paciente.getString("nome"));
            tvSexoPaciente.setText(paciente.getString("sexo"));
            tvPesoPaciente.setText(paciente.getString("peso") + " kg");
            tvAlturaPaciente.setText(paciente.getString("altura") + " m");
            tvSuperficieCorporea.setText(String.format("%.2f", Utils.getSuperficieCorporea(
                    Float.valueOf(paciente.getString("peso")), Float.valueOf(paciente.getString("altura")) * 100)) + " m\u00b2");
            tvConvenioPaciente.setText(dadosPaciente.optString("convenio"));
            tvDtConsulta.setText(formatBr.format(parseData(dadosPaciente.getString("data"))));

            Date nascimento = parseData(paciente.getString("nascimento"));
            tvDtNascimentoPaciente.setText(formatBr.format(nascimento));
            tvIdadePaciente.setText(Utils.getAge(nascimento) + " anos");
        } catch (JSONException | ParseException | NumberFormatException e) {
            e.printStackTrace();
        }

        // Clínica da consulta
        try {
            JSONArray clinicas = new JSONArray((String) defaultsMain.read("UserClinicsTAG"));
            for (int i = 0; i < clinicas.length(); i++) {
                JSONObject clinica = clinicas.getJSONObject(i);
                if (clinica.getString("medico_clinica_id").equals(dadosPaciente.getString("medico_clinica_id"))) {
                    tvNomeClinica.setText(clinica.getString("clinica"));
                    tvEnderecoClinica.setText(clinica.optString("endereco_clinica"));
                    tvTelefoneClinica.setText(clinica.optString("telefone_clinica"));

                    String logo = clinica.optString("path_clinica");
                    if (logo.length() > 0) {
                        Picasso.with(this).load(logo).into(ivLogoClinica);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ("0".equals(String.valueOf(defaultsMain.read("IS_SHOW_HEADER")))) {
            ivLogoClinica.setVisibility(View.GONE);
            tvNomeClinica.setVisibility(View.GONE);
            tvEnderecoClinica.setVisibility(View.GONE);
            tvTelefoneClinica.setVisibility(View.GONE);
        }

        // Médico
        String nomeMedico = String.valueOf(defaultsMain.read("USER_NAME_DR"));
        tvNomeMedico.setText(nomeMedico);
        tvNomeMedicoAssinatura.setText(nomeMedico);
        tvCrm.setText("CRM " + defaultsMain.read("USER_CRM") + "/" + defaultsMain.read("USER_UF"));

        String sign = (String) defaultsMain.read("USER_SIGN_64");
        if (sign != null) {
            byte[] decoded = Base64.decode(sign, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
            ivAssinatura.setImageBitmap(bitmap);
        }
    }

    private Date parseData(String data) throws ParseException {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(data);
        } catch (ParseException e) {
            return new SimpleDateFormat("dd/MM/yyyy").parse(data);
        }
    }

    /** Preenche a tabela de medidas e os valores calculados (FE, espessura, índice de massa, superfície) */
    protected void setTable() {
        ListaMedidasActivity.Medidas[] medidas = ListaMedidasActivity.Medidas.values();
        String[] medidasName = getResources().getStringArray(R.array.lista_medidas);
        ViewGroup table = (ViewGroup) vTable;
        table.removeAllViews();
        arrMedidas = new JSONArray();

        boolean masculino = false;
        float peso = 0, altura = 0;
        try {
            JSONObject paciente = dadosPaciente.getJSONObject("paciente");
            masculino = paciente.getString("sexo").equals("Masculino");
            peso = Float.valueOf(paciente.getString("peso"));
            altura = Float.valueOf(paciente.getString("altura"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        addLinha(table, "Medida", "Valor", "Referência");

        try {
            boolean hasList = defaultsMain.hasKey(ListaMedidasActivity.LISTA_ORDER_MEDIDAS_KEY);
            JSONArray order = new JSONArray();
            if (hasList) {
                order = new JSONArray((String) defaultsMain.read(ListaMedidasActivity.LISTA_ORDER_MEDIDAS_KEY));
            }

            for (int i = 0; i < medidas.length; i++) {
                int index = hasList ? order.getInt(i) : i;

                if (!Boolean.TRUE.equals(defaultsMain.read(ListaMedidasActivity.LISTA_FLAGS_MEDIDAS_KEY + medidas[index]))) {
                    continue;
                }

                float value = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + medidas[index]);
                if (value <= 0) {
                    continue;
                }

                String unidade = medidas[index] == ListaMedidasActivity.Medidas.ATRIO_VOLUME ? " ml/m\u00b2" : " mm";
                String formato = (medidas[index] == ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO
                        || medidas[index] == ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO) ? "%.1f" : "%.0f";

                HashMap referencia = getValorReferencia(MedidasManager.MEDIDA_IDS[index]);
                String textoReferencia = "";
                if (referencia.size() > 0) {
                    textoReferencia = masculino
                            ? referencia.get("min_masc") + " - " + referencia.get("max_masc")
                            : referencia.get("min_fem") + " - " + referencia.get("max_fem");
                }

                addLinha(table, medidasName[index], String.format(formato, value) + unidade, textoReferencia);

                JSONObject linha = new JSONObject();
                linha.put("medida", String.valueOf(value));
                linha.put("medida_id", String.valueOf(MedidasManager.MEDIDA_IDS[index]));
                arrMedidas.put(linha);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        float dd = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float ds = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);
        float septo = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO);
        float parede = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);

        // FE: subjetiva e Simpson são percentuais; sem elas, Teichholz
        float fe = Utils.getValueFromPref(defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        if (fe == -1) {
            fe = Utils.getValueFromPref(defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
        }
        if (fe == -1) {
            fe = dd > 0 && ds > 0 ? Utils.getFeTeichholz(dd, ds) : Utils.getValueFromPref(defaults, "MEDIDAS_KEYValueUserMedidasFeTAG");
        } else {
            fe /= 100;
        }

        valueFe = String.format("%.2f", fe);
        valueEspessura = String.format("%.2f", dd > 0 && parede > 0 ? (parede * 2) / dd : 0.0f);
        valueIndiceMassa = String.format("%.2f", Utils.getIndiceMassa(parede, septo, dd, peso, altura));
        valueSuperficie = String.format("%.2f", Utils.getSuperficieCorporea(peso, altura * 100));

        tvSuperficieCorporea.setText(valueSuperficie + " m\u00b2");
    }

    private void addLinha(ViewGroup table, String nome, String valor, String referencia) {
        LinearLayout linha = new LinearLayout(this);
        linha.setOrientation(LinearLayout.HORIZONTAL);

        for (String texto : new String[]{nome, valor, referencia}) {
            TextView tv = new TextView(this);
            tv.setText(texto);
            linha.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        table.addView(linha);
    }

    protected void setId() {
        tvId.setText(intent.getExtras().getString("idText"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_laudo_gerado, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("O que deseja fazer?");
        b.setMessage("Guardar o laudo para enviar depois?");
        b.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isGuardando = true;
                ActivityLaudoGerado.this.onClick(dialog, which);
            }
        });
        b.setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        b.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        if (requestCode == GO_TO_INSERIR_IMAGENS) {
            images = (ArrayList<String>) data.getSerializableExtra(ActivityLaudarInserirImagens.KEY_PHOTOS_ADDED);
        } else if (data.getSerializableExtra(ActivityLaudar.NAME_STATUS) == TypeBackLaudar.GERADO) {
            // Laudo enviado: volta até a agenda
            intent.putExtra(ActivityLaudar.NAME_STATUS, TypeBackLaudar.GERADO);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
