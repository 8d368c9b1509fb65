// Stand-in for Google Play services' Places data API: there is no Play services host here, so it asks the
// Place details web service (at GoogleMapUtil's maps.googleapis.url) and answers on the main thread.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.cydaria.util.GoogleMapUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoDataApi {
    /**
     * Play services takes any number of place ids here; this stub takes one, and its Status is
     * only a success flag, false on a network failure, a non-OK answer or unreadable JSON.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId) {
        HttpUrl url = HttpUrl.get(GoogleMapUtil.getMapsGoogleApisUrl() + "/maps/api/place/details/json").newBuilder()
                .addQueryParameter("placeid", placeId).build();
        return callback -> new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(new ArrayList<>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<Place> places = new ArrayList<>();
                try {
                    JSONObject details = new JSONObject(response.body().string());
                    if ("OK".equals(details.optString("status"))) {
                        JSONObject location = details.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                        LatLng latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                        places.add(() -> latLng);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                answer(places);
            }

            private void answer(List<Place> places) {
                PlaceBuffer buffer = new PlaceBuffer(new Status(!places.isEmpty()), places);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(buffer));
            }
        });
    }
}
