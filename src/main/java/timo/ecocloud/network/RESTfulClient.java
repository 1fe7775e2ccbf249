/*
 * Retrofit interface for one endpoint: a GET on v1/ with token, patient name, birthday and date as
 * query parameters, with the body parsed into Media.
 */
package timo.ecocloud.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import timo.ecocloud.pojos.Media;

public interface RESTfulClient
{
    String API_URL = timo.ecocloud.supports.WSConfig.SERVER_BASE_LOCAL;

    @GET("v1/")
    Call<Media> getPatientMedias(@Query("token") String token,
                                 @Query("patient_name") String patientName,
                                 @Query("birthday") String patientBirthday,
                                 @Query("date") String date);
}
