// Stand-in for Google Play services, which needs the Play services app; this machine has none, so every
// client connects to nothing: connecting fails with SERVICE_MISSING and calls answer with that status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }

    /** Place look-ups: a client that is not connected gets an empty answer with a failed status. */
    public static final class GeoDataApi {

        private static Status statusOf(GoogleApiClient client) {
            return new Status(client != null && client.isConnected() ? 0 : ConnectionResult.SERVICE_MISSING);
        }

        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                LatLngBounds bounds, AutocompleteFilter filter) {
            return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(statusOf(client),
                    Collections.<AutocompletePrediction>emptyList()));
        }

        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return new PendingResult<PlaceBuffer>(new PlaceBuffer(statusOf(client), Collections.<Place>emptyList()));
        }
    }
}
