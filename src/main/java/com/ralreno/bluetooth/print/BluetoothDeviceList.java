package com.ralreno.bluetooth.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.core.util.js.handler.GetBDMACActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices and those found nearby; the chosen one's address goes back
 * to the caller as GetBDMACActivity.EXTRA_DEVICE_ADDRESS (RESULT_OK), or RESULT_CANCELED.
 */
public class BluetoothDeviceList extends Activity {

    private BluetoothAdapter adapter;
    private ArrayAdapter<String> listAdapter;
    private final List<String> addresses = new ArrayList<String>();

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    add(device);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择蓝牙设备");
        setResult(Activity.RESULT_CANCELED);
        ListView list = new ListView(this);
        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null && adapter.isDiscovering()) {
                    adapter.cancelDiscovery();
                }
                Intent data = new Intent();
                data.putExtra(GetBDMACActivity.EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            finish();
            return;
        }
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                add(device);
            }
            registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            adapter.startDiscovery();
        } catch (SecurityException e) {
            finish();
        }
    }

    private void add(BluetoothDevice device) {
        String address = device.getAddress();
        if (addresses.contains(address)) {
            return;
        }
        addresses.add(address);
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        listAdapter.add((name == null ? "" : name + "\n") + address);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            try {
                adapter.cancelDiscovery();
                unregisterReceiver(foundReceiver);
            } catch (Exception ignored) {
                // the receiver was never registered
            }
        }
    }
}
