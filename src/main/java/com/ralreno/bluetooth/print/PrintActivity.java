package com.ralreno.bluetooth.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralreno.core.util.js.handler.GetBDMACActivity;
import com.ralreno.oncon.R;

import org.json.JSONArray;

import java.io.OutputStream;
import java.util.UUID;

/**
 * Prints a page's lines (extra "printdata", a JSON array of text lines) on a Bluetooth receipt
 * printer: the printer is chosen in BluetoothDeviceList, then the lines are sent over the serial
 * port profile as GBK text, one per line, followed by a paper feed.
 */
public class PrintActivity extends Activity {

    private static final int REQUEST_DEVICE = 1;
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Toast.makeText(this, R.string.bluetooth_is_not_enabled, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startActivityForResult(new Intent(this, BluetoothDeviceList.class), REQUEST_DEVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DEVICE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            Toast.makeText(this, R.string.bluetooth_is_not_connected, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        final String address = data.getStringExtra(GetBDMACActivity.EXTRA_DEVICE_ADDRESS);
        final String printData = getIntent().getStringExtra("printdata");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = print(address, printData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PrintActivity.this, ok ? "打印完成" : "打印失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }).start();
    }

    private boolean print(String address, String printData) {
        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            socket = device.createRfcommSocketToServiceRecord(SPP);
            socket.connect();
            OutputStream out = socket.getOutputStream();
            StringBuilder text = new StringBuilder();
            JSONArray lines = new JSONArray(printData == null ? "[]" : printData);
            for (int i = 0; i < lines.length(); i++) {
                text.append(lines.optString(i)).append('\n');
            }
            text.append("\n\n\n");
            out.write(text.toString().getBytes("GBK"));
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
