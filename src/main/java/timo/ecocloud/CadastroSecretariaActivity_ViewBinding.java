/*
 * Assigns the three EditText fields of CadastroSecretariaActivity from views found by id, and
 * clears them again in unbind.
 */
package timo.ecocloud;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CadastroSecretariaActivity_ViewBinding implements Unbinder {
  private CadastroSecretariaActivity target;

  public CadastroSecretariaActivity_ViewBinding(CadastroSecretariaActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public CadastroSecretariaActivity_ViewBinding(CadastroSecretariaActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not an EditText; the quoted
    // field name goes into that error message.
    target.getEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email_secretaria, "field 'getEtEmail'", EditText.class);
    target.getEtNome = Utils.findRequiredViewAsType(source, R.id.et_nome_secretaria, "field 'getEtNome'", EditText.class);
    target.getEtClinica = Utils.findRequiredViewAsType(source, R.id.et_clinica_secretaria, "field 'getEtClinica'", EditText.class);
  }

  @Override
  public void unbind() {
    CadastroSecretariaActivity target = this.target;
    // Setting target to null before clearing the fields makes a second unbind throw instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.getEtEmail = null;
    target.getEtNome = null;
    target.getEtClinica = null;
  }
}
