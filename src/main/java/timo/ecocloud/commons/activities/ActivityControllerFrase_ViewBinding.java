/*
 * Finds the save button and the phrase field by id in an ActivityControllerFrase and assigns them
 * to its fields; findRequiredViewAsType fails if a view is missing or has the wrong type. unbind
 * clears both fields and may be called only once.
 */
package timo.ecocloud.commons.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import timo.ecocloud.R;

public class ActivityControllerFrase_ViewBinding implements Unbinder {
  private ActivityControllerFrase target;

  public ActivityControllerFrase_ViewBinding(ActivityControllerFrase target) {
    // Uses the window's decor view as the root of the view search.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityControllerFrase_ViewBinding(ActivityControllerFrase target, View source) {
    this.target = target;

    target.save = Utils.findRequiredViewAsType(source, R.id.save_frase, "field 'save'", Button.class);
    target.etFrase = Utils.findRequiredViewAsType(source, R.id.value_frase, "field 'etFrase'", EditText.class);
  }

  @Override
  public void unbind() {
    ActivityControllerFrase target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.save = null;
    target.etFrase = null;
  }
}
