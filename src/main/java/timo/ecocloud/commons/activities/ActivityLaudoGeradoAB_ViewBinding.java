/*
 * Butter Knife binding for ActivityLaudoGeradoAB. The parent binding first binds its own views,
 * then this class looks up 13 more TextViews by id in the source view and assigns them to the
 * activity's fields. unbind nulls those same fields and then lets the parent clear its own.
 */
package timo.ecocloud.commons.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import timo.ecocloud.R;

public class ActivityLaudoGeradoAB_ViewBinding extends ActivityLaudoGerado_ViewBinding {
  private ActivityLaudoGeradoAB target;

  public ActivityLaudoGeradoAB_ViewBinding(ActivityLaudoGeradoAB target) {
    // Uses the window's decor view as the root, so every bound id must be present in the
    // activity's inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityLaudoGeradoAB_ViewBinding(ActivityLaudoGeradoAB target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or is not a TextView; the quoted field name is used
    // in that error's message.
    target.tvDiametroDiastolico = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_diametro_diastolico_value, "field 'tvDiametroDiastolico'", TextView.class);
    target.tvIndiceMassa = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_indice_massa_value, "field 'tvIndiceMassa'", TextView.class);
    target.tvFe = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_fe_value, "field 'tvFe'", TextView.class);
    target.tvAtrioEsquerdo = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_atrio_esquerdo_value, "field 'tvAtrioEsquerdo'", TextView.class);
    target.tvVentriculoDireito = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_ventriculo_direito_value, "field 'tvVentriculoDireito'", TextView.class);
    target.tvAtrioDireito = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_atrio_direito_value, "field 'tvAtrioDireito'", TextView.class);
    target.tvValvaMitral = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_mitral_value, "field 'tvValvaMitral'", TextView.class);
    target.tvValvaTricuspide = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_tricuspide_value, "field 'tvValvaTricuspide'", TextView.class);
    target.tvValvaAortica = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_aortica_value, "field 'tvValvaAortica'", TextView.class);
    target.tvValvaPulmonar = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_pulmonar_value, "field 'tvValvaPulmonar'", TextView.class);
    target.tvPericardio = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_pericardio_value, "field 'tvPericardio'", TextView.class);
    target.tvContratilidadeSegmentar = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_contratilidade_value, "field 'tvContratilidadeSegmentar'", TextView.class);
    target.tvObservacao = Utils.findRequiredViewAsType(source, R.id.laudo_gerado_tv_comentarios_observacao_title, "field 'tvObservacao'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityLaudoGeradoAB target = this.target;
    // A second unbind finds target already cleared and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDiametroDiastolico = null;
    target.tvIndiceMassa = null;
    target.tvFe = null;
    target.tvAtrioEsquerdo = null;
    target.tvVentriculoDireito = null;
    target.tvAtrioDireito = null;
    target.tvValvaMitral = null;
    target.tvValvaTricuspide = null;
    target.tvValvaAortica = null;
    target.tvValvaPulmonar = null;
    target.tvPericardio = null;
    target.tvContratilidadeSegmentar = null;
    target.tvObservacao = null;

    super.unbind();
  }
}
