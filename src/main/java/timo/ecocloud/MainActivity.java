/*
 * Hosts the navigation drawer and the agenda screen. Each agenda load builds a new AgendaFragment
 * with a chosen date and swaps it into the container. The date is today, a date picked in a
 * Caldroid dialog opened from the menu, or dateSelectedSaved when the activity restarts, so the
 * last picked date comes back after returning from other screens. Drawer items open the agenda,
 * one of seven other activities, or the login screen. The activity implements Parcelable so it can
 * be put into the fragment's argument bundle.
 */
package timo.ecocloud;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.orhanobut.hawk.Hawk;
import com.roomorama.caldroid.CaldroidFragment;

import java.util.Calendar;
import java.util.Date;

import timo.ecocloud.fragments.AgendaFragment;
import timo.ecocloud.supports.CaldroidListenerCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, Parcelable {

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Last date picked in the calendar. It starts at the time of creation and is reused by
     * onRestart.
     */
    private Calendar dateSelectedSaved = Calendar.getInstance();
    /**
     * A single dialog instance is reused for every showCalendar call, and its listener is replaced
     * each time.
     */
    private CaldroidFragment dialogCaldroidFragment = new CaldroidFragment();
    private final static String dialogTag = "CALDROID_DIALOG_FRAGMENT";
    private Fragment currentFragment;

    public MainActivity() { }

    protected MainActivity(Parcel in) { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hawk must be initialized before its storage is read or written.
        Hawk.init(this);

        setContentView(R.layout.activity_main);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        Utils.setBar(this.getSupportActionBar(), "Agenda", R.drawable.ic_menu);

        //Set Configuration if not exist
        if (!new UserDefaults(this).hasKey("STATUS_AGENDA")) {
            Intent intent = new Intent(MainActivity.this, HoldStepsActivity.class);
            intent.putExtra("LAYOUT_KEY", R.layout.step_status);
            intent.putExtra("STATUS_AGENDA_MAIN", true);
            startActivity(intent);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Array index i corresponds to drawer position i + 1, since position 0 is the agenda.
        Class[] activities = {
                ListaMedidasActivity.class,
                AssinaturaActivity.class,
                CadastroPacienteActivity.class,
                CadastroClinicaActivity.class,
                CadastroSecretariaActivity.class,
                SelecionarLaudoActivity.class,
                FaleConoscoActivity.class
        };

        // Position 0 reloads the agenda for today. Positions 1 to 7 open activities[position - 1];
        // for example, 3 opens CadastroPacienteActivity. Position 8 or higher opens login and
        // finishes this screen.
        if(position==0){
            this.callAgendaFragment();
        }else if((position)<8) {
            // While offline, only ListaMedidasActivity (position 1) may open; every other item
            // shows a toast.
            if(Utils.checkIfConnected(this)) {
                startActivity(new Intent(MainActivity.this, activities[position - 1]));
            }else {
                if (activities[position-1] == ListaMedidasActivity.class) {
                    startActivity(new Intent(MainActivity.this, activities[position - 1]));
                }else {
                    Toast.makeText(this, "Você precisar estar online para executar essa ação.", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        }

    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The calendar menu is inflated only while the drawer is closed; with the drawer open, the
        // default menu is used.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.menu_calendario_main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the agenda for the last date picked, or for the creation time if no date was
        // picked.
        callAgendaFragment(this.dateSelectedSaved);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_show_calendario) {
            showCalendar();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showCalendar() {
        final CaldroidFragment caldroidFragment = this.dialogCaldroidFragment;

        // Picking a date saves it, reloads the agenda for it and dismisses the dialog.
        caldroidFragment.setCaldroidListener(new CaldroidListenerCustom(caldroidFragment) {
            @Override
            public void onSelectDate(Date date, View view) {
                Calendar dateSelected = Calendar.getInstance();
                dateSelected.setTime(date);

                MainActivity.this.dateSelectedSaved = dateSelected;
                MainActivity.this.callAgendaFragment(dateSelected);

                this.getCalendar().dismiss();
            }

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
            }

        });

        // Today's cell gets the red color resource as its background and white text.
        final Drawable d = ContextCompat.getDrawable(this.getApplicationContext(), R.color.customColorRed);
        this.dialogCaldroidFragment.setBackgroundDrawableForDate(d, new Date());
        this.dialogCaldroidFragment.setTextColorForDate(R.color.caldroid_white, new Date());
        // Arguments are reset to an empty bundle before each show.
        this.dialogCaldroidFragment.setArguments(new Bundle());
        this.dialogCaldroidFragment.show(getSupportFragmentManager(), MainActivity.dialogTag);
    }

    private void callAgendaFragment(Calendar date) {

        // A new fragment is built on every call; the existing one is replaced, not updated.
        this.currentFragment = new AgendaFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("DATE_SELECTED", date);
        // The activity travels as a Parcelable in the arguments. writeToParcel writes no fields,
        // and CREATOR builds a new instance with no state from a parcel.
        bundle.putParcelable("FOR_CALENDAR", this);

        this.currentFragment.setArguments(bundle);

        // The replace is posted to the handler's queue, so it runs after the current callback
        // returns. commitAllowingStateLoss lets the transaction commit even after the activity's
        // state has been saved.
        new Handler().post(new Runnable() {
            @Override
            public void run () {
                FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, currentFragment)
                        .commitAllowingStateLoss();
            };
        });

    }
    private void callAgendaFragment() { this.callAgendaFragment(Calendar.getInstance()); }

    public NavigationDrawerFragment getmNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }

    public void setmNavigationDrawerFragment(NavigationDrawerFragment mNavigationDrawerFragment) {
        this.mNavigationDrawerFragment = mNavigationDrawerFragment;
    }

    public CaldroidFragment getDialogCaldroidFragment() {
        return dialogCaldroidFragment;
    }

    public void setDialogCaldroidFragment(CaldroidFragment dialogCaldroidFragment) {
        this.dialogCaldroidFragment = dialogCaldroidFragment;
    }

    public static final Creator<MainActivity> CREATOR = new Creator<MainActivity>() {
        @Override
        public MainActivity createFromParcel(Parcel in) {
            return new MainActivity(in);
        }

        @Override
        public MainActivity[] newArray(int size) {
            return new MainActivity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
