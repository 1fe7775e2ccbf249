/*
 * Looks up the three recipient switches of an ActivitySendLaudo by id into its fields, and sets
 * them back to null in unbind(). Each lookup throws if the id is missing or the view is not a
 * Switch.
 */
package timo.ecocloud.commons.activities;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import timo.ecocloud.R;

public class ActivitySendLaudo_ViewBinding implements Unbinder {
  private ActivitySendLaudo target;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set.
   */
  public ActivitySendLaudo_ViewBinding(ActivitySendLaudo target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivitySendLaudo_ViewBinding(ActivitySendLaudo target, View source) {
    this.target = target;

    target.swPaciente = Utils.findRequiredViewAsType(source, R.id.activity_send_laudo_sw_paciente, "field 'swPaciente'", Switch.class);
    target.swSecretaria = Utils.findRequiredViewAsType(source, R.id.activity_send_laudo_sw_secretaria, "field 'swSecretaria'", Switch.class);
    target.swSolicitante = Utils.findRequiredViewAsType(source, R.id.activity_send_laudo_sw_solicitante, "field 'swSolicitante'", Switch.class);
  }

  @Override
  public void unbind() {
    ActivitySendLaudo target = this.target;
    // The first unbind() clears target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swPaciente = null;
    target.swSecretaria = null;
    target.swSolicitante = null;
  }
}
