/*
 * Base CaldroidListener that swaps the calendar's month arrow backgrounds for the app's icon_prev
 * and icon_next images. Subclasses still supply the date-selection callback, and getCalendar gives
 * them the fragment.
 */
package timo.ecocloud.supports;

import android.widget.Button;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import timo.ecocloud.R;

public abstract class CaldroidListenerCustom extends CaldroidListener {

    private CaldroidFragment calendar;

    public CaldroidListenerCustom(CaldroidFragment _calendar) {
        super();
        calendar = _calendar;
    }

    /**
     * The arrow buttons exist only once the view is created, so styling happens here and not in
     * the constructor.
     */
    @Override
    public void onCaldroidViewCreated() {
        Button leftButton = calendar.getLeftArrowButton();
        Button rightButton = calendar.getRightArrowButton();
        leftButton.setBackgroundResource(R.mipmap.icon_prev);
        rightButton.setBackgroundResource(R.mipmap.icon_next);
    }

    public CaldroidFragment getCalendar() {
        return calendar;
    }
}
