/*
 * A ButterKnife binding for ActivityID: the constructor finds the button inside the given view (by
 * default the window's decor view) and stores it in the target's field. Calling unbind clears that
 * field and the target, and a second call throws IllegalStateException.
 */
package timo.ecocloud.commons.activities;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import timo.ecocloud.R;

public class ActivityID_ViewBinding implements Unbinder
{
	private ActivityID target;


	@UiThread
	public ActivityID_ViewBinding ( ActivityID target )
	{
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ActivityID_ViewBinding ( ActivityID target, View source )
	{
		this.target = target;

		// This throws if the view with this id is missing or is not a Button.
		target.btVerLaudo = Utils.findRequiredViewAsType(source, R.id.activity_laudo_bt_ver_laudo, "field 'btVerLaudo'", Button.class);
	}

	@CallSuper
	@Override
	public void unbind ( )
	{
		ActivityID target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.btVerLaudo = null;
	}
}
