/*
 * Shows a splash layout for three seconds, then routes the user from stored defaults. Users who
 * are not logged in go to LoginActivity, and logged-in users without the clinic flag go to the
 * clinic-registration step. With a clinic but offline, the user goes straight to MainActivity.
 * Online, it starts GetFrases with the stored token and model number and itself as the
 * CallBackGetFrases, and onSuccess then picks between the clinic step and MainActivity.
 */
package timo.ecocloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.orhanobut.hawk.Hawk;

import org.json.JSONException;

import timo.ecocloud.interfaces.CallBackGetFrases;
import timo.ecocloud.supports.GetFrases;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class SplashActivity extends Activity implements CallBackGetFrases
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hawk is initialised before the layout is set and before the delayed block reads any
        // defaults.
        Hawk.init(this).build();
        setContentView(R.layout.activity_splash);
        final UserDefaults defaults = new UserDefaults(SplashActivity.this);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Object hasLogged = defaults.read("UserLoginCompletedTAG");

                // Going through toString and Boolean.valueOf accepts either a stored Boolean or a
                // string. Only a case-insensitive "true" counts as logged in; null or any other
                // value sends the user to login.
                if(hasLogged != null && Boolean.valueOf(hasLogged.toString()))
                {
                    // hasKey is checked first, so the Boolean cast and unboxing run only when a
                    // value has been stored.
                    if(defaults.hasKey("CLINICA_WRITED") && (Boolean)defaults.read("CLINICA_WRITED"))
                    {
                        if(Utils.checkIfConnected(SplashActivity.this))
                        {
                            try
                            {
                                // Parsing the string form accepts the model number whether it was
                                // stored as an Integer or as a numeric string.
                                int laudoId = Integer.parseInt(defaults.read("LaudoVersionTAG").toString());
                                new GetFrases(SplashActivity.this, (String)defaults.read("UserTokenTAG"), laudoId, true);
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(SplashActivity.this, HoldStepsActivity.class);
                        intent.putExtra("LAYOUT_KEY", R.layout.step_cadastro_clinica);
                        startActivity(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }, 3000);
    }

    @Override
    public void onSuccess(boolean hasClinicas, boolean isLaudandoCaixa)
    {
        // With no clinics the user goes to the clinic-registration step, the same screen used when
        // the clinic flag is missing; isLaudandoCaixa is not used.
        if(!hasClinicas)
        {
            Intent intent = new Intent(this, HoldStepsActivity.class);
            intent.putExtra("LAYOUT_KEY", R.layout.step_cadastro_clinica);
            startActivity(intent);
        }
        else
            startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public Activity context()
    {
        return this;
    }
}
