/*
 * Binds the six image buttons of ActivityLaudarInserirImagens to their views by id, and clears
 * those fields again on unbind.
 */
package timo.ecocloud.commons.activities;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import timo.ecocloud.R;

public class ActivityLaudarInserirImagens_ViewBinding implements Unbinder {
  private ActivityLaudarInserirImagens target;

  public ActivityLaudarInserirImagens_ViewBinding(ActivityLaudarInserirImagens target) {
    // Searches the window's decor view, so the content view must already be set, as it is when
    // onCreate calls ButterKnife.bind after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityLaudarInserirImagens_ViewBinding(ActivityLaudarInserirImagens target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is missing or is not an
    // ImageButton.
    target.btInserirImagens1 = Utils.findRequiredViewAsType(source, R.id.inserir_imagens_1, "field 'btInserirImagens1'", ImageButton.class);
    target.btInserirImagens2 = Utils.findRequiredViewAsType(source, R.id.inserir_imagens_2, "field 'btInserirImagens2'", ImageButton.class);
    target.btInserirImagens3 = Utils.findRequiredViewAsType(source, R.id.inserir_imagens_3, "field 'btInserirImagens3'", ImageButton.class);
    target.btInserirImagens4 = Utils.findRequiredViewAsType(source, R.id.inserir_imagens_4, "field 'btInserirImagens4'", ImageButton.class);
    target.btInserirImagens5 = Utils.findRequiredViewAsType(source, R.id.inserir_imagens_5, "field 'btInserirImagens5'", ImageButton.class);
    target.btInserirImagens6 = Utils.findRequiredViewAsType(source, R.id.inserir_imagens_6, "field 'btInserirImagens6'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ActivityLaudarInserirImagens target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btInserirImagens1 = null;
    target.btInserirImagens2 = null;
    target.btInserirImagens3 = null;
    target.btInserirImagens4 = null;
    target.btInserirImagens5 = null;
    target.btInserirImagens6 = null;
  }
}
