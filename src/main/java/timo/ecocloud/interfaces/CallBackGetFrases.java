package timo.ecocloud.interfaces;

import android.app.Activity;

public interface CallBackGetFrases {
    void onSuccess(boolean hasClinicas, boolean isLaudandoCaixa);

    Activity context();
}
