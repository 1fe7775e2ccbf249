/*
 * Fills and clears the twelve view fields of SelecionarLaudoActivity, which ButterKnife.bind finds
 * by the activity's class name. The two-argument constructor looks up each panel, description and
 * info button by id under a given root view. The one-argument form uses the activity's window
 * decor view as that root, and unbind undoes the assignments once.
 */
package timo.ecocloud;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelecionarLaudoActivity_ViewBinding implements Unbinder
{
    private SelecionarLaudoActivity target;

    public SelecionarLaudoActivity_ViewBinding(SelecionarLaudoActivity target)
    {
        this(target, target.getWindow().getDecorView());
    }

    public SelecionarLaudoActivity_ViewBinding(SelecionarLaudoActivity target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing from the layout or its view has
        // another type, quoting the field description in the message. A layout change therefore
        // fails here rather than later as a null field.
        target.holdA = Utils.findRequiredViewAsType(source, R.id.hold_laudo_a, "field 'holdA'", RelativeLayout.class);
        target.holdB = Utils.findRequiredViewAsType(source, R.id.hold_laudo_b, "field 'holdB'", RelativeLayout.class);
        target.holdC = Utils.findRequiredViewAsType(source, R.id.hold_laudo_c, "field 'holdC'", RelativeLayout.class);
        target.holdD = Utils.findRequiredViewAsType(source, R.id.hold_laudo_d, "field 'holdD'", RelativeLayout.class);
        target.descA = Utils.findRequiredViewAsType(source, R.id.desc_laudo_a, "field 'descA'", TextView.class);
        target.descB = Utils.findRequiredViewAsType(source, R.id.desc_laudo_b, "field 'descB'", TextView.class);
        target.descC = Utils.findRequiredViewAsType(source, R.id.desc_laudo_c, "field 'descC'", TextView.class);
        target.descD = Utils.findRequiredViewAsType(source, R.id.desc_laudo_d, "field 'descD'", TextView.class);
        target.infoLaudoA = Utils.findRequiredViewAsType(source, R.id.info_laudo_a, "field 'infoLaudoA'", ImageButton.class);
        target.infoLaudoB = Utils.findRequiredViewAsType(source, R.id.info_laudo_b, "field 'infoLaudoB'", ImageButton.class);
        target.infoLaudoC = Utils.findRequiredViewAsType(source, R.id.info_laudo_c, "field 'infoLaudoC'", ImageButton.class);
        target.infoLaudoD = Utils.findRequiredViewAsType(source, R.id.info_laudo_d, "field 'infoLaudoD'", ImageButton.class);
    }

    @Override
    public void unbind()
    {
        SelecionarLaudoActivity target = this.target;
        // The target is cleared before the fields, so a second unbind throws instead of repeating.
        // Nulling the fields stops the activity from holding on to its views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.holdA = null;
        target.holdB = null;
        target.holdC = null;
        target.holdD = null;
        target.descA = null;
        target.descB = null;
        target.descC = null;
        target.descD = null;
        target.infoLaudoA = null;
        target.infoLaudoB = null;
        target.infoLaudoC = null;
        target.infoLaudoD = null;
    }
}
