/*
 * Binds funcaoDiastolica and funcoesVentriculoEsquerdo of LaudoGeradoBActivity by id once the
 * superclass has bound the shared views; findRequiredViewAsType throws when a view is missing or
 * not a TextView. unbind nulls these two fields, then lets the superclass clear its own.
 */
package timo.ecocloud.laudoAB.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudoGeradoAB_ViewBinding;

public class LaudoGeradoBActivity_ViewBinding extends ActivityLaudoGeradoAB_ViewBinding {
  private LaudoGeradoBActivity target;

  public LaudoGeradoBActivity_ViewBinding(LaudoGeradoBActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LaudoGeradoBActivity_ViewBinding(LaudoGeradoBActivity target, View source) {
    super(target, source);

    this.target = target;

    target.funcaoDiastolica = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_funcao_diastolica, "field 'funcaoDiastolica'", TextView.class);
    target.funcoesVentriculoEsquerdo = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_funcoes, "field 'funcoesVentriculoEsquerdo'", TextView.class);
  }

  @Override
  public void unbind() {
    LaudoGeradoBActivity target = this.target;
    // target doubles as the bound flag: it is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.funcaoDiastolica = null;
    target.funcoesVentriculoEsquerdo = null;

    super.unbind();
  }
}
