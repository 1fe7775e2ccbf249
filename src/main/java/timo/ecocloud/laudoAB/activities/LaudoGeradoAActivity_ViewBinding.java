/*
 * Binds llContratilidade of LaudoGeradoAActivity by id after the superclass has bound the shared
 * views. On unbind it clears that field before the superclass clears its own, and it refuses a
 * second call.
 */
package timo.ecocloud.laudoAB.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudoGeradoAB_ViewBinding;

public class LaudoGeradoAActivity_ViewBinding extends ActivityLaudoGeradoAB_ViewBinding {
    private LaudoGeradoAActivity target;

    public LaudoGeradoAActivity_ViewBinding(LaudoGeradoAActivity target) {
        // With no explicit root, views are looked up under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public LaudoGeradoAActivity_ViewBinding(LaudoGeradoAActivity target, View source) {
        super(target, source);
        this.target = target;

        target.llContratilidade = Utils.findRequiredViewAsType(source, R.id.ll_contratilidade, "field 'llContratilidade'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        LaudoGeradoAActivity target = this.target;
        // target doubles as the bound flag: it is nulled on the first unbind, so a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llContratilidade = null;

        super.unbind();
    }
}
