/*
 * Gives SuccessCallback the progress bar, empty text and list it toggles while a request loads and
 * after it ends.
 */
package timo.ecocloud.network;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public interface IBaseCustomRecycleViewFragment
{
    ProgressBar getProgressBar();

    TextView getTextView();

    RecyclerView getRecyclerView();
}
