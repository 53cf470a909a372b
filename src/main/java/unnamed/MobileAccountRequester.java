/*
 * Runs account sign-up, login, verification-code, password and profile requests through
 * MobileApiClient. Each is wrapped as a RequestTask handed to the inherited requestData, and the
 * callback goes to the superclass constructor. Tasks that get a bare status string from the client
 * turn an empty one into code "1". Login reads the JSON reply itself and, on success, reports the
 * login device.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

/**
 * 注册修改密码的数据请求.
 */
public class MobileAccountRequester extends AccountFetchContract {
    /**
     * Built once per requester and shared by every task it creates.
     */
    private MobileApiClient mobileClient;
    private Context context;

    public MobileAccountRequester(Context context, AccountFetchCallback callback) {
        super(context, callback);
        this.context = context;
        mobileClient = new MobileApiClient(context);
    }

    public void registerMobile(final String mobile, final String code) {
        requestData(new RequestTask() {
            @Override
            public ServiceResult request() {
                return mobileClient.registerViaMobile(mobile, code);
            }
        });
    }

    public void loginWithEnterId(final String tel,
                                 final String oaccount, final String auth_info,
                                 final String bind_info,
                                 final int identity, final String type, final String keyIndex
    ) {
        requestData(new RequestTask() {
            @Override
            public ServiceResult request() {
                ServiceResult result =new ServiceResult();
                // Rejects identity values of 5000 or less before any request is sent: 5000 gives
                // code "-1", while 5001 goes on to the login call.
                if (identity <= 5000) {
                    result.setCode("-1");
                    return result;
                }
                JSONObject jsonObj = null;
                // type selects the login form. "0" sends bind_info as the timestamp and keyIndex
                // as the encrypt type, with empty enterID fields. "1" also sends auth_info as
                // enterID and "1" as enterIDType. Any other type leaves jsonObj null and yields
                // code "unknown".
                if (type.equals("0")) {
                    jsonObj = mobileClient.contactLoginWithEnterId(tel, oaccount,
                            bind_info, identity, keyIndex);
                }else if (type.equals("1")) {
                    // A null or empty tel is sent as an empty string.
                    if (TextUtils.isEmpty(tel)){
                        jsonObj = mobileClient.contactLogin("", oaccount, auth_info, type,bind_info,identity,keyIndex);
                    }else {
                        jsonObj = mobileClient.contactLogin(tel, oaccount, auth_info, type,bind_info,identity,keyIndex);
                    }
                }
                try {
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        result.setCode(jsonObj.getString("status"));
                        // A missing or null desc becomes an empty message.
                        result.setMessage(jsonObj.isNull("desc") ? "" : jsonObj.getString("desc"));
                        result.setData(new Object[]{jsonObj});

                        if ("0".equals(result.getCode())) {
                            // The login device is reported only on status "0", only when the reply
                            // carries a mobile, and only when AppConfig2.skipBindCheck is off.
                            if (jsonObj.has("mobile") && !AppConfig2.skipBindCheck) {
                                LoginDeviceService loginDeviceService = new LoginDeviceService(context);
                                loginDeviceService.reportLoginDevice(jsonObj.getString("mobile"));
                            }
                        }
                    } else {
                        result.setCode("unknown");
                    }
                } catch (Exception e) {
                    // A JSON read failure replaces any status already copied with code "-1".
                    Logger.error(AppConfig2.logTag, e.getMessage(),e);
                    result.setCode("-1");
                }


                return result;
            }
        });
    }

    public void sendVerifyCode(final String mobile) {
        requestData(new RequestTask() {
            @Override
            public ServiceResult request() {
                return mobileClient.sendVerifyCode(mobile);
            }
        });
    }

    public void checkVerifyCode(final String mobile, final String code) {
        requestData(new RequestTask() {
            @Override
            public ServiceResult request() {
                // An empty status string from the client becomes code "1"; any other string is
                // used as the code.
                String xmlstr = mobileClient.checkVerifyCode(mobile, code);
                ServiceResult result = new ServiceResult();

                result.setCode(StringUtils.isEmpty(xmlstr) ? "1" : xmlstr);

                return result;
            }
        });
    }

    public void updatePassword(final String phone, final String oldPwd,
    final String newPwd,
       final String confirmPwd) {
        requestData(new RequestTask() {
            @Override
            public ServiceResult request() {
                // The last value sent is the current onconUuid held by AccountData rather than a
                // parameter.
                String xmlstr = mobileClient.updatePassword(phone, oldPwd, newPwd,
                        AccountData.getInstance().getOnconUuid());
               ServiceResult result = new ServiceResult();
                result.setCode(StringUtils.isEmpty(xmlstr) ? "1" : xmlstr);
                return result;
            }
        });
    }

    public void setUserInfo(final String mobile,final String nickname,
    final String passwd,final String confirmPwd) {
        requestData(new RequestTask() {
            @Override
            public ServiceResult request() {
                // Both password fields are forwarded exactly as the caller gave them.
                String xmlstr = mobileClient.setUserInfo(mobile, nickname,
                        passwd,confirmPwd);
                ServiceResult result = new ServiceResult();

                result.setCode(StringUtils.isEmpty(xmlstr) ? "1" : xmlstr);

                return result;
            }
        });
    }
}
