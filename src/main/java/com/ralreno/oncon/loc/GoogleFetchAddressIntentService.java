package com.ralreno.oncon.loc;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.ralreno.oncon.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import unnamed.AppConfig2;

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a location through an intent. Tries to fetch the address for the location using a Geocoder, and sends the result to the ResultReceiver.
 */
public class GoogleFetchAddressIntentService extends IntentService {

    public static final String RECEIVER_EXTRA = AppConfig2.packageName + ".RECEIVER";
    public static final String RESULT_DATA_EXTRA = AppConfig2.packageName + ".RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = AppConfig2.packageName + ".LOCATION_DATA_EXTRA";
    protected ResultReceiver receiver;

    public GoogleFetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        String errorMessage = "";
        List<Address> addresses = null;
        Address address = null;

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        
        // Kept in a field so that deliverResult can reach it. The intent must carry a receiver, or
        // deliverResult throws.
        receiver = intent.getParcelableExtra(RECEIVER_EXTRA);

        try {
            // At most one result is asked for. The location extra must be present, or this throws
            // a NullPointerException that neither catch handles.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);
        } catch (IOException ioException) {
            errorMessage = getString(R.string.service_not_available);
            Log.e("google", errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e("google", errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude(), illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e("google", errorMessage);
            }
            Log.i("google", getString(R.string.address_found));
            // Code 1 always carries a null address. The receiver has to accept a null address.
            deliverResult(1, address);
        } else {
            address = addresses.get(0);
            Log.i("google", getString(R.string.address_found));
            // Code 0 means an address was found; only the first match is sent.
            deliverResult(0, address);
        }
    }

    /**
     * Sends a resultCode and address to the receiver.
     */
    private void deliverResult(int resultCode, Address address) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(RESULT_DATA_EXTRA, address);
        receiver.send(resultCode, bundle);
    }
}
