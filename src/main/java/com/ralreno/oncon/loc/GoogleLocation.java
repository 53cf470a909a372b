/*
 * Keeps one shared connection to Google Play location services and turns location fixes into
 * addresses for a single registered callback. setCallbackAndConnect stores the callback and
 * connects. onConnected then sends the last known location for lookup and starts periodic updates
 * once permissions allow, and each onLocationChanged does the same lookup. requestAddress hands
 * the location to GoogleFetchAddressIntentService, whose reply arrives in AddressResultReceiver
 * and is passed to the callback with lastLocation. stopLocationUpdates removes updates and
 * disconnects, and a later setCallbackAndConnect starts the cycle again.
 */
package com.ralreno.oncon.loc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

/**
 * Google定位服务;
 * 位置变化时通过GoogleFetchAddressIntentService解析地址, 结果回调给AddressCallback
 */
public class GoogleLocation implements ConnectionCallbacks, OnConnectionFailedListener, LocationListener {

    private static final Object instanceLock = new Object();
    private static GoogleLocation instance = null;
    private AddressResultReceiver addressReceiver;
    private  AddressCallback addressCallback;
    /**
     * Most recent fix, set by onConnected and onLocationChanged; it is null until a fix arrives.
     */
    public Location lastLocation;

    GoogleApiClient apiClient;

    /**
     * Creates the instance on first use. The second null check under the lock keeps two threads
     * racing on the first call from each building a client and running the settings check.
     */
    public static GoogleLocation getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new GoogleLocation();
                }
            }
        }
        return instance;
    }

    LocationRequest locationRequest;

    /**
     * Runs once per process. The request must exist before checkLocationSettings, because that
     * method builds its settings request from locationRequest.
     */
    private GoogleLocation() {
        createApiClient();
        createLocationRequest();
        checkLocationSettings();
    }

    public void createApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(MyApplication.getInstance())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for a fix about every 5000 ms at high accuracy. The 3000 ms fastest interval caps
        // how often onLocationChanged fires when fixes arrive faster for another client.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        // Checks whether the device settings meet locationRequest. When the user can fix them, the
        // system dialog starts from the current foreground activity with request code 1001. With
        // no activity, on success, when the change is unavailable, or on a send failure, nothing
        // happens.
        result.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(@NonNull Result result) {
                resolveLocationSettings((LocationSettingsResult) result);
            }
            public void resolveLocationSettings(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Activity now = MyApplication.getInstance().appController.getCurrentActivity();
                            if (now != null) {
                                status.startResolutionForResult(now, 1001);
                            }
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    /**
     * With a foreground activity it asks for fine location first, then coarse, both with request
     * code 10, and starts updates only when both are already granted. A grant alone does not start
     * updates, so that waits for a later call such as the next onConnected. Without an activity,
     * updates start only if both permissions are granted.
     */
    protected void startLocationPermissionCheck() {
        Activity now = MyApplication.getInstance().appController.getCurrentActivity();
        if (now != null) {
            if (ContextCompat.checkSelfPermission(now, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(now, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            } else if (ContextCompat.checkSelfPermission(now, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(now, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            }
        } else if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    /**
     * A new callback replaces the old one. Connecting only when the client is neither connected
     * nor connecting keeps repeated calls from restarting it. If it is already connected,
     * onConnected does not fire again, so the new callback hears only addresses from later
     * location changes.
     */
    public void setCallbackAndConnect(int code, AddressCallback localCallback) {
        addressCallback = localCallback;
        if (apiClient != null) {
            if (!apiClient.isConnected() && !apiClient.isConnecting()) {
                apiClient.connect();
            }
        }
    }

    public void stopLocationUpdates() {
        if (apiClient != null) {
            // Updates can only be removed while connected. After disconnecting, a later
            // setCallbackAndConnect reconnects and onConnected registers updates again.
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
            }
        }
    }


    public interface AddressCallback {
        void onAddressResolved(Location lastLocation, Address address);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // getLastLocation can return null when no fix is cached; then no lookup happens until the
        // first onLocationChanged.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            requestAddress(lastLocation);
        }
        startLocationPermissionCheck();
    }

    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Only the bundle is read: a failed lookup arrives as a null address and is forwarded as
         * null. The location passed is the current lastLocation, which can be newer than the one
         * looked up if an update arrived while the service ran.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Address address = resultData.getParcelable(GoogleFetchAddressIntentService.RESULT_DATA_EXTRA);
            if (address != null) {
                String city = address.getLocality();
                String state = address.getAdminArea();
                String zip = address.getPostalCode();
                String country = address.getCountryCode();
                System.out.println("aaaaa");

                ArrayList<String> addressFragments = new ArrayList<String>();
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
            }
            if (addressCallback != null) {
                addressCallback.onAddressResolved(lastLocation, address);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before the lookup so the eventual callback and readers of the public field see
        // the newest fix.
        lastLocation = location;
        requestAddress(lastLocation);
    }

    protected void requestAddress(Location location) {
        // The receiver is created once. Its Handler binds to the looper of the thread making the
        // first call, and every later result is delivered on that thread.
        if (addressReceiver == null) {
            addressReceiver = new AddressResultReceiver(new Handler());
        }
        // Each call starts a separate service request, so several fixes in quick succession queue
        // several lookups, each answered through the same receiver.
        Intent service = new Intent(MyApplication.getInstance(), GoogleFetchAddressIntentService.class);
        service.putExtra(GoogleFetchAddressIntentService.RECEIVER_EXTRA, addressReceiver);
        service.putExtra(GoogleFetchAddressIntentService.LOCATION_DATA_EXTRA, location);
        MyApplication.getInstance().startService(service);
    }


    public GoogleApiClient getApiClient() {
        return apiClient;
    }
}
