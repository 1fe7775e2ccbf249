/*
 * Binds the patient form's views to CadastroPacienteActivity fields and wires the consultation
 * date field so that a click calls showCalendario. The date view is kept in etDataConsultaView
 * because unbind must remove that click listener as well as clear each bound field. With no source
 * given, lookups go through the activity's decor view. A missing or wrongly typed view fails the
 * binding with a message naming the field.
 */
package timo.ecocloud;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CadastroPacienteActivity_ViewBinding implements Unbinder {
  private CadastroPacienteActivity target;

  /**
   * Held only so unbind can detach the click listener; the field on the activity is cleared
   * separately.
   */
  private View etDataConsultaView;

  public CadastroPacienteActivity_ViewBinding(CadastroPacienteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CadastroPacienteActivity_ViewBinding(final CadastroPacienteActivity target, View source) {
    this.target = target;

    target.getEtClinica = Utils.findRequiredViewAsType(source, R.id.et_clinica, "field 'getEtClinica'", EditText.class);
    View view;
    // Found untyped first because the same view is both cast into the field and given the click
    // listener; the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.et_data_consulta, "field 'getEtDataConsulta' and method 'showCalendario'");
    target.getEtDataConsulta = Utils.castView(view, R.id.et_data_consulta, "field 'getEtDataConsulta'", EditText.class);
    etDataConsultaView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables it
    // after the previous one, so a burst of taps calls showCalendario once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showCalendario();
      }
    });
    target.getEtHorario = Utils.findRequiredViewAsType(source, R.id.et_horario, "field 'getEtHorario'", EditText.class);
    target.getEtCns = Utils.findRequiredViewAsType(source, R.id.et_cns, "field 'getEtCns'", EditText.class);
    target.getEtCpf = Utils.findRequiredViewAsType(source, R.id.et_cpf, "field 'getEtCpf'", EditText.class);
    target.getEtNomePaciente = Utils.findRequiredViewAsType(source, R.id.et_nome_paciente, "field 'getEtNomePaciente'", EditText.class);
    target.getEtEmailPaciente = Utils.findRequiredViewAsType(source, R.id.et_email_paciente, "field 'getEtEmailPaciente'", EditText.class);
    target.getEtSexo = Utils.findRequiredViewAsType(source, R.id.et_sexo, "field 'getEtSexo'", EditText.class);
    target.getEtDataNascimento = Utils.findRequiredViewAsType(source, R.id.et_data_nascimento, "field 'getEtDataNascimento'", EditText.class);
    target.getEtPeso = Utils.findRequiredViewAsType(source, R.id.et_peso, "field 'getEtPeso'", EditText.class);
    target.getEtAltura = Utils.findRequiredViewAsType(source, R.id.et_altura, "field 'getEtAltura'", EditText.class);
    target.getEtTipoExame = Utils.findRequiredViewAsType(source, R.id.et_tipo_exame, "field 'getEtTipoExame'", EditText.class);
    target.getEtConvenio = Utils.findRequiredViewAsType(source, R.id.et_convenio, "field 'getEtConvenio'", EditText.class);
    target.getEtNomeMedico = Utils.findRequiredViewAsType(source, R.id.et_nome_medico, "field 'getEtNomeMedico'", EditText.class);
    target.getEtEmailSolicitante = Utils.findRequiredViewAsType(source, R.id.et_email_solicitante, "field 'getEtEmailSolicitante'", EditText.class);
    target.getBtNovoHorario = Utils.findRequiredViewAsType(source, R.id.bt_add_horario, "field 'getBtNovoHorario'", Button.class);
    target.getBtNovoConvenio = Utils.findRequiredViewAsType(source, R.id.bt_add_convenio, "field 'getBtNovoConvenio'", Button.class);
    target.getBtNovoMedico = Utils.findRequiredViewAsType(source, R.id.bt_add_medico, "field 'getBtNovoMedico'", Button.class);
    target.getCrmMedico = Utils.findRequiredViewAsType(source, R.id.et_crm, "field 'getCrmMedico'", EditText.class);
    target.getUfMedico = Utils.findRequiredViewAsType(source, R.id.et_uf, "field 'getUfMedico'", EditText.class);
  }

  @Override
  public void unbind() {
    CadastroPacienteActivity target = this.target;
    // target is nulled here so a second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.getEtClinica = null;
    target.getEtDataConsulta = null;
    target.getEtHorario = null;
    target.getEtCns = null;
    target.getEtCpf = null;
    target.getEtNomePaciente = null;
    target.getEtEmailPaciente = null;
    target.getEtSexo = null;
    target.getEtDataNascimento = null;
    target.getEtPeso = null;
    target.getEtAltura = null;
    target.getEtTipoExame = null;
    target.getEtConvenio = null;
    target.getEtNomeMedico = null;
    target.getEtEmailSolicitante = null;
    target.getBtNovoHorario = null;
    target.getBtNovoConvenio = null;
    target.getBtNovoMedico = null;
    target.getCrmMedico = null;
    target.getUfMedico = null;

    // The listener holds a reference to the activity, so detaching it lets the activity go; the
    // view reference is dropped too.
    etDataConsultaView.setOnClickListener(null);
    etDataConsultaView = null;
  }
}
