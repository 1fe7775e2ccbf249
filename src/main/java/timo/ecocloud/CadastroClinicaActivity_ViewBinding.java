/*
 * Assigns the clinic screen's nine view fields from a layout and clears them again on unbind. The
 * one-argument constructor looks the views up under the activity's window decor view. Each lookup
 * fails when the id is absent or the view has another type, and the error names the field. unbind
 * may run only once: the first call sets target to null, so a second call throws.
 */
package timo.ecocloud;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CadastroClinicaActivity_ViewBinding implements Unbinder {
  private CadastroClinicaActivity target;

  /**
   * Needs the content view already set, since the views are searched from the decor view.
   */
  public CadastroClinicaActivity_ViewBinding(CadastroClinicaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CadastroClinicaActivity_ViewBinding(CadastroClinicaActivity target, View source) {
    this.target = target;

    target.ibAddImageClinica = Utils.findRequiredViewAsType(source, R.id.ib_add_image_clinica, "field 'ibAddImageClinica'", ImageButton.class);
    target.getEtNomeClinica = Utils.findRequiredViewAsType(source, R.id.et_nome_clinica, "field 'getEtNomeClinica'", EditText.class);
    target.getEtEndereco = Utils.findRequiredViewAsType(source, R.id.et_endereco_clinica, "field 'getEtEndereco'", EditText.class);
    target.getEtNumero = Utils.findRequiredViewAsType(source, R.id.et_numero_clinica, "field 'getEtNumero'", EditText.class);
    target.getEtComplemento = Utils.findRequiredViewAsType(source, R.id.et_complemento_clinica, "field 'getEtComplemento'", EditText.class);
    target.getEtEstado = Utils.findRequiredViewAsType(source, R.id.et_estado_clinica, "field 'getEtEstado'", EditText.class);
    target.getEtCidade = Utils.findRequiredViewAsType(source, R.id.et_cidade_clinica, "field 'getEtCidade'", EditText.class);
    target.getEtTelefone = Utils.findRequiredViewAsType(source, R.id.et_telefone_clinica, "field 'getEtTelefone'", EditText.class);
    target.getTvLogo = Utils.findRequiredViewAsType(source, R.id.tv_logo, "field 'getTvLogo'", TextView.class);
  }

  @Override
  public void unbind() {
    CadastroClinicaActivity target = this.target;
    // target doubles as the still-bound flag, which is why a second call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibAddImageClinica = null;
    target.getEtNomeClinica = null;
    target.getEtEndereco = null;
    target.getEtNumero = null;
    target.getEtComplemento = null;
    target.getEtEstado = null;
    target.getEtCidade = null;
    target.getEtTelefone = null;
    target.getTvLogo = null;
  }
}
