/*
 * Requests a patient's media as soon as a GetPatientMedias subclass is built; that subclass
 * supplies onSuccess and gets no dialog or list views.
 */
package timo.ecocloud.network;

import android.app.Activity;

import timo.ecocloud.pojos.Media;

public class BaseMediaApi
{
    public static abstract class GetPatientMedias extends SuccessCallback<Media>
    {
        protected GetPatientMedias(Activity activity, String token, String patientName, String patientBirthDate, String date)
        {
            super(activity);
            rest.getPatientMedias(token, patientName, patientBirthDate, date).enqueue(this);
        }
    }
}
