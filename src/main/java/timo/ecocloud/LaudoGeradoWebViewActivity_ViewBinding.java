/*
 * Binds the pdfView field of LaudoGeradoWebViewActivity to the view with id pdfView, searching the
 * window's decor view when no source view is given. unbind clears the field and the stored target,
 * and a second unbind throws IllegalStateException.
 */
package timo.ecocloud;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;

public class LaudoGeradoWebViewActivity_ViewBinding implements Unbinder {
  private LaudoGeradoWebViewActivity target;

  public LaudoGeradoWebViewActivity_ViewBinding(LaudoGeradoWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LaudoGeradoWebViewActivity_ViewBinding(LaudoGeradoWebViewActivity target, View source) {
    this.target = target;

    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
  }

  @Override
  public void unbind() {
    LaudoGeradoWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfView = null;
  }
}
