/*
 * Looks up the views of an ActivityLaudoGerado layout by resource id and stores them in that
 * activity's fields, then sets those fields back to null in unbind(). Both constructors take the
 * same path: the one-argument form uses the window's decor view as the root to search, and the
 * two-argument form accepts any root view. Every lookup is required, so binding is all-or-nothing.
 * A missing id or a view of the wrong class stops construction with an exception instead of
 * leaving a field null.
 */
package timo.ecocloud.commons.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import timo.ecocloud.R;

public class ActivityLaudoGerado_ViewBinding implements Unbinder {
  /**
   * Holds the activity while bound. unbind() sets it to null, which is how a second unbind() is
   * detected.
   */
  private ActivityLaudoGerado target;

  /**
   * Searches the whole window, so this must run after the activity has set its content view;
   * before that, none of the ids below are in the tree.
   */
  public ActivityLaudoGerado_ViewBinding(ActivityLaudoGerado target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityLaudoGerado_ViewBinding(ActivityLaudoGerado target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is absent or the view is not of the given
    // class. The quoted field text only labels that error message.
    target.ivLogoClinica = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_iv_logo, "field 'ivLogoClinica'", ImageView.class);
    target.tvNomeClinica = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_clinica_name, "field 'tvNomeClinica'", TextView.class);
    target.tvEnderecoClinica = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_clinica_address, "field 'tvEnderecoClinica'", TextView.class);
    target.tvTelefoneClinica = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_clinica_phone, "field 'tvTelefoneClinica'", TextView.class);
    target.tvNomePaciente = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_patient_name, "field 'tvNomePaciente'", TextView.class);
    target.tvNomeMedico = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_doctor_name, "field 'tvNomeMedico'", TextView.class);
    target.tvDtNascimentoPaciente = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_data_nasc, "field 'tvDtNascimentoPaciente'", TextView.class);
    target.tvIdadePaciente = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_idade, "field 'tvIdadePaciente'", TextView.class);
    target.tvSexoPaciente = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_sexo, "field 'tvSexoPaciente'", TextView.class);
    target.tvConvenioPaciente = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_convenio, "field 'tvConvenioPaciente'", TextView.class);
    target.tvDtConsulta = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_date, "field 'tvDtConsulta'", TextView.class);
    target.tvPesoPaciente = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_peso_value, "field 'tvPesoPaciente'", TextView.class);
    target.tvAlturaPaciente = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_altura_value, "field 'tvAlturaPaciente'", TextView.class);
    target.tvSuperficieCorporea = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_superficie_corporea_value, "field 'tvSuperficieCorporea'", TextView.class);
    target.tvTituloLaudo = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_laudo_title, "field 'tvTituloLaudo'", TextView.class);
    target.btCorrigir = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_bt_corrigir, "field 'btCorrigir'", Button.class);
    target.btInserirImagem = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_bt_inserir_imagens, "field 'btInserirImagem'", Button.class);
    // vTable is bound as a plain View with no class check, so whatever view sits at table_medidas
    // is accepted.
    target.vTable = Utils.findRequiredView(source, R.id.table_medidas, "field 'vTable'");
    target.tvComentarios = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_comentarios_observacao, "field 'tvComentarios'", TextView.class);
    target.tvIdTitle = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_id_title, "field 'tvIdTitle'", TextView.class);
    target.tvId = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_id, "field 'tvId'", TextView.class);
    target.tvNomeMedicoAssinatura = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_dr_name, "field 'tvNomeMedicoAssinatura'", TextView.class);
    target.ivAssinatura = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_iv_sign, "field 'ivAssinatura'", ImageView.class);
    target.tvCrm = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_crm, "field 'tvCrm'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityLaudoGerado target = this.target;
    // The first unbind() clears target, so a second call fails here instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the old view tree. Activity code that
    // reads these fields after unbind() will see null.
    target.ivLogoClinica = null;
    target.tvNomeClinica = null;
    target.tvEnderecoClinica = null;
    target.tvTelefoneClinica = null;
    target.tvNomePaciente = null;
    target.tvNomeMedico = null;
    target.tvDtNascimentoPaciente = null;
    target.tvIdadePaciente = null;
    target.tvSexoPaciente = null;
    target.tvConvenioPaciente = null;
    target.tvDtConsulta = null;
    target.tvPesoPaciente = null;
    target.tvAlturaPaciente = null;
    target.tvSuperficieCorporea = null;
    target.tvTituloLaudo = null;
    target.btCorrigir = null;
    target.btInserirImagem = null;
    target.vTable = null;
    target.tvComentarios = null;
    target.tvIdTitle = null;
    target.tvId = null;
    target.tvNomeMedicoAssinatura = null;
    target.ivAssinatura = null;
    target.tvCrm = null;
  }
}
