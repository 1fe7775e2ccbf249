/*
 * Shows a two-column grid of media for the patient picked in HorariosFragment, identified by the
 * name, birthday and date that fragment stored in Hawk. onCreateView reads those values and calls
 * getPatientMedias, which sets up a GetPatientMedias request. Its success callback turns the
 * returned paths into URLs and builds the grid through setRvData; on failure only the loading text
 * is hidden.
 */
package timo.ecocloud.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import timo.ecocloud.R;
import timo.ecocloud.adapters.MediaAdapter;
import timo.ecocloud.network.BaseMediaApi;
import timo.ecocloud.network.RESTfulClient;
import timo.ecocloud.pojos.Media;

public class MediaFragment extends Fragment {

    /**
     * Hawk keys shared with HorariosFragment, which writes them when the user confirms a report.
     */
    public static String CHOSEN_PATIENT_NAME = "chosen_patient_name";
    public static String CHOSEN_PATIENT_BIRTHDAY  = "chosen_patient_birthday";
    public static String CHOSEN_DATE = "chosen_date";

    /**
     * chosenMediaList is handed to MediaAdapter along with the grid items; imageList holds the
     * full URLs built from the response. Both are recreated on each onCreateView.
     */
    private List<String> chosenMediaList, imageList;
    private TextView tvNoMediaAvailable, tvMediaIsLoading;
    private RecyclerView recyclerView;
    private String token, patientName, birthday, chosenDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medias, container, false);

        imageList = new ArrayList<>();
        chosenMediaList = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_medias);
        tvNoMediaAvailable = (TextView)view.findViewById(R.id.tv_no_media_available);
        tvMediaIsLoading = (TextView)view.findViewById(R.id.tv_media_is_loading);

        token = "YOUR_MEDIA_API_TOKEN";

        patientName = Hawk.get(CHOSEN_PATIENT_NAME);
        birthday = Hawk.get(CHOSEN_PATIENT_BIRTHDAY);
        chosenDate = Hawk.get(CHOSEN_DATE);

        getPatientMedias();

        return view;
    }

    private void getPatientMedias() {
        new BaseMediaApi.GetPatientMedias(getActivity(), token, patientName, birthday, chosenDate) {
            @Override
            public void onSuccess(Response<Media> response) {
                if (response.body() != null) {
                    for (int i = 0; i < response.body().getImageList().size(); i++) {
                        imageList.add(Uri.parse(RESTfulClient.API_URL).getScheme() + "://" + response.body().getImageList().get(i));
                    }
                }

                // Runs even when the body is null, so an empty result still shows the no-media
                // text.
                setRvData();
            }

            @Override
            public void onFailure(Response<Media> response) { tvMediaIsLoading.setVisibility(View.GONE); }
        };
    }

    private void setRvData(){
        recyclerView.setVisibility(View.VISIBLE);
        tvNoMediaAvailable.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
        tvMediaIsLoading.setVisibility(View.GONE);

        List<Media.MediaToBeChosen> mediasToBeChosen = new ArrayList<>();

        for (int i = 0; i < imageList.size(); i++) {
            // Every item starts out unchosen.
            mediasToBeChosen.add(new Media.MediaToBeChosen(imageList.get(i), false));
        }

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        final MediaAdapter mediaAdapter = new MediaAdapter(getContext(), mediasToBeChosen, chosenMediaList);
        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.notifyDataSetChanged();
    }
}
