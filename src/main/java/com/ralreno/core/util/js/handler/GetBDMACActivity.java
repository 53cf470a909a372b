/*
 * Lets the user pick a Bluetooth device and passes its address as JSON to the handler waiting on
 * the static listener. onCreate hides the connect controls and checks the adapter. If Bluetooth is
 * off, the user is asked to enable it; once it is on, the device list is opened for a result.
 * onActivityResult turns each outcome into either a status 1 result with the address or a status 0
 * result with a description, calls the listener and finishes.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.bluetooth.print.BluetoothDeviceList;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBDMACActivity extends BaseActivity {

    public final static String STATUS_SUCCESS = "1";

    public final static String STATUS_FAIL = "0";

    /**
     * Intent request codes 请求码
     */
    public static final int REQUEST_CONNECT_DEVICE = 3;
    /**
     * These codes let onActivityResult tell the enable prompt (2) from the device list (3), so
     * they must stay distinct.
     */
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_USB_DEVICE = 4;

    /**
     * Key read from the device list's result Intent. If it is absent, getString returns null, and
     * put then leaves the address key out of the success JSON.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    String address;

    private EditText etIpAddress;
    private EditText etPortNum;
    private Button btConnect;
    private TextView tvPortInfo;

    /**
     * Static so that a handler can register before start launches this activity by Intent. Each
     * setJsHandlerListener call replaces the previous listener, and every outcome checks for null
     * before calling it.
     */
    static JSHandlerListener JSHandlerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 显示主页面Title进度条的功能
        setContentView(R.layout.dialog_bluetoothprint);

        initView();
        // Hidden before device selection starts, because this screen reports a chosen device
        // rather than connecting to one.
        btConnect.setVisibility(View.GONE);
        tvPortInfo.setVisibility(View.GONE);

        getBluetoothDevice();
        registerBroadcast();

        // 监听蓝牙关闭
        registerBoothCloseBroadcast();
    }

    /**
     * Both disconnect actions lead to the same not-connected toast; nothing is sent to the
     * listener from here.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                toastToMessage(R.string.bluetooth_is_not_connected);
            }
            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                toastToMessage(R.string.bluetooth_is_not_connected);
            }
        }
    };

    /**
     * Registered in onCreate and paired with unregisterReceiver in onDestroy; unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    private void registerBoothCloseBroadcast() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mBluetoothReceiver, intent);
    }

    private void initView() {
        tvPortInfo = (TextView) findViewById(R.id.tvPortInfo);
        btConnect = (Button) findViewById(R.id.btOk);
        etIpAddress = (EditText) findViewById(R.id.etIpAddress);
        etPortNum = (EditText) findViewById(R.id.etPortNumber);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBluetoothReceiver);
    }

    private void messageBox(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 蓝牙设备列表，并选择一个
     */
    public void getBluetoothDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();// 获取本地蓝牙适配器，即蓝牙设备
        // With no adapter, only a toast is shown: the activity stays open and the listener is
        // never called on this path.
        if (adapter == null) {
            messageBox("Bluetooth is not supported by the device");
        } else {
            // 判断蓝牙的状态，若没有则请求
            if (!adapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);// 请求蓝牙开启
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                // 再用intent打开BluetoothDeviceList 搜索蓝牙设备的窗口
                Intent serverIntent = new Intent(GetBDMACActivity.this,
                        BluetoothDeviceList.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // RESULT_OK means the user allowed Bluetooth; the device list is then opened
                // exactly as when Bluetooth was already on.
                if (resultCode == Activity.RESULT_OK) {
                    // 此时，蓝牙设备已经成功请求
                    Intent serverIntent = new Intent(GetBDMACActivity.this,
                            BluetoothDeviceList.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    // A refusal is reported with the same localized text as the toast, e.g.
                    // {"status":"0","desc":<that text>}.
                    Toast.makeText(this, R.string.bluetooth_is_not_enabled, Toast.LENGTH_SHORT).show();
                    if(JSHandlerListener != null){
                        JSHandlerListener.dealed(genFailRes(getString(R.string.bluetooth_is_not_enabled)));
                    }
                    finish();
                }
                break;
            case REQUEST_CONNECT_DEVICE:
                // 蓝牙设备连接，需从BluetoothDeviceList页面获取data参数
                if (resultCode == Activity.RESULT_OK) {
                    // This branch needs a non-null data Intent with extras, since both are
                    // dereferenced. Example result: {"status":"1","address":<chosen address>}.
                    Bundle extras = data.getExtras();
                    String address = extras.getString(EXTRA_DEVICE_ADDRESS);

                    if(JSHandlerListener != null){
                        JSHandlerListener.dealed(genSuccessRes(address));
                    }

                    finish();

                } else {// 取消
                    // Any result other than OK, such as backing out of the list, counts as a
                    // cancel and is reported as not connected.
                    Toast.makeText(this, R.string.bluetooth_is_not_connected, Toast.LENGTH_SHORT).show();
                    if(JSHandlerListener != null){
                        JSHandlerListener.dealed(genFailRes(getString(R.string.bluetooth_is_not_connected)));
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void okButtonClicked(View v) {
        String IPAddressEnter = etIpAddress.getText().toString();
        String IPAddressnum = etPortNum.getText().toString();
        connectOrDisConnectToDevice(0);
    }

    void connectOrDisConnectToDevice(int j) {
    }

    private void registerBroadcast() {
    }

    // 错误提示文字
    private JSONObject genFailRes(String desc) {
        // With constant non-null keys, put does not throw here, so the status key is always set
        // when the object is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("status", STATUS_FAIL);
            json.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject genSuccessRes(String address) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", STATUS_SUCCESS);
            json.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void setJsHandlerListener(JSHandlerListener jsHandlerListener) {
        JSHandlerListener = jsHandlerListener;
    }

    /**
     * Uses startActivity rather than a request for a result; the answer travels through the static
     * listener instead of an Intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GetBDMACActivity.class);
        activity.startActivity(intent);
    }

}
