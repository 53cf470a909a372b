/*
 * Searches places by keyword near a location with the Google Places API. search builds a box
 * around the point, starts an autocomplete request and runs PredictionTask, which waits for the
 * answer off the main thread. onPostExecute turns the predictions into PoiItems. It then fetches
 * each place's coordinates by ID and adds items to `result` one at a time, calling the listener
 * after each addition. Every onPostExecute replaces `result`, and place callbacks that still hold
 * an older instance drop their answer.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.ralreno.oncon.loc.GoogleLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaceSearch {

    /**
     * May be null; every notification checks it first.
     */
    PoiSearchManager.PoiSearchListener listener;
    /**
     * Taken from the GoogleLocation singleton when the object is built.
     */
    GoogleApiClient apiClient;
    PendingResult<AutocompletePredictionBuffer> pendingPredictions;
    /**
     * Replaced in each onPostExecute. Its identity marks which run a place callback belongs to.
     */
    PoiSearchResult result = new PoiSearchResult();

    public PlaceSearch() {
        apiClient = GoogleLocation.getInstance().getApiClient();
    }

    public void search(MapLocation locationInfo, String keyword, int mapRadius, int mapType){
        LatLng curPosition = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
        // The corners lie mapRadius metres away on compass bearings 45 and 225. With mapRadius
        // 1000, each half-side is about 707 m, so the box is about 1414 m wide.
        LatLng northeast = SphericalUtil.computeOffset(curPosition, mapRadius, 45.0);
        LatLng southWest = SphericalUtil.computeOffset(curPosition, mapRadius, 225.0);
        LatLngBounds bounds = new LatLngBounds(southWest, northeast);
        AutocompleteFilter filter = new AutocompleteFilter.Builder().setTypeFilter(0).build();
        pendingPredictions = Places.GeoDataApi.getAutocompletePredictions(apiClient, keyword, bounds, filter);
        new PredictionTask().execute();
    }

    public void setListener(PoiSearchManager.PoiSearchListener listener) {
        this.listener = listener;
    }

    class PredictionTask extends AsyncTask {

        AutocompletePredictionBuffer predictionBuffer;

        @Override
        protected Object doInBackground(Object[] objects) {
            return awaitPredictions(objects);
        }

        /**
         * Blocks the worker thread for up to 60 seconds and keeps the buffer in a field. The
         * returned "" is not used.
         */
        protected String awaitPredictions(Object[] objects) {
            predictionBuffer = pendingPredictions.await(60, TimeUnit.SECONDS);
            return "";
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            result = new PoiSearchResult();
            // The run's own instance, which the place callbacks compare against the field later.
            final PoiSearchResult searchResult = result;
            // On failure the buffer is released and the listener gets a single NETWORK_ERROR
            // result with no items.
            if (!predictionBuffer.getStatus().isSuccess()) {
                predictionBuffer.release();
                result.error = SearchErrorCodes.SearchErrorCode.NETWORK_ERROR;
                if (null != listener) {
                    listener.onGetPoiResult(result);
                }
                return;
            }
            final Iterator<AutocompletePrediction> iterator = predictionBuffer.iterator();
            List<PoiItem> poiItems = new ArrayList<PoiItem>();
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                PoiItem poiItem = new PoiItem();
                poiItem.uid = prediction.getPlaceId();
                // Text is read with a null style, so no match highlighting is applied.
                poiItem.name = prediction.getPrimaryText(null).toString();
                poiItem.city = prediction.getSecondaryText(null).toString();
                poiItem.address = prediction.getFullText(null).toString();
                poiItems.add(poiItem);
            }
            // Released right after copying, because the PoiItems keep only plain strings and the
            // place ID.
            predictionBuffer.release();
            int size = poiItems.size();
            // With no predictions, the listener hears RESULT_NOT_FOUND at once. Otherwise NO_ERROR
            // is set, but the listener is first called only when a place lookup succeeds.
            if (size == 0) {
                result.error = SearchErrorCodes.SearchErrorCode.RESULT_NOT_FOUND;
                if (null != listener) {
                    listener.onGetPoiResult(result);
                }
            } else {
                result.error = SearchErrorCodes.SearchErrorCode.NO_ERROR;
            }
            for (int i = 0; i < size; i++) {
                final PoiItem item = poiItems.get(i);
                // Lookups finish in any order. With 3 predictions the listener can be called up to
                // 3 times, with 1, 2 and 3 items, in arrival order. A failed lookup adds nothing.
                Places.GeoDataApi.getPlaceById(apiClient, item.uid).setResultCallback(
                        new ResultCallback() {
                            @Override
                            public void onResult(Result result) {
                                handlePlaceResult((PlaceBuffer) result);
                            }

                            public void handlePlaceResult(PlaceBuffer places) {
                                try {
                                    if (PlaceSearch.this.result != searchResult) {
                                        return;
                                    }
                                    if (places.getStatus().isSuccess()) {
                                        // Only the first place in the buffer gives the
                                        // coordinates.
                                        LatLng latLng = places.get(0).getLatLng();
                                        MapLocation locationInfo2 = new MapLocation();
                                        locationInfo2.setLatitude(latLng.latitude);
                                        locationInfo2.setLongitude(latLng.longitude);
                                        item.location = locationInfo2;
                                        PlaceSearch.this.result.items.add(item);
                                        if (null != listener) {
                                            listener.onGetPoiResult(PlaceSearch.this.result);
                                        }
                                    }
                                } catch (Throwable t) {
                                    Logger.logError(AppConfig2.logTag, t.getMessage(), t);
                                } finally {
                                    // The place buffer is released whether or not the handling
                                    // above threw.
                                    try {
                                        if (places != null) {
                                            places.release();
                                        }
                                    } catch (Throwable tt) {
                                        tt.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        }
    }
}
