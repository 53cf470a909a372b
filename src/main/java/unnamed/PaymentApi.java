/*
 * Sends payment requests to AppConfig2.payUrl for listing bound cards, transferring, recharging
 * and withdrawing, each built by createPayRequest with version "1.0" and a service code. Every
 * request carries opt_type plus the bound phone number and OnconUuid from AccountData. Replies go
 * through the overridden parseResponse, which reads errorNo and errorInfo; getPaymentList then
 * turns the data array into PaymentData objects. Exceptions are logged and the latest result is
 * returned.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PaymentData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付接口
 */
public class PaymentApi extends BaseApi {

	public PaymentApi(Context context) {
		super(context);
	}
	
	/**
	 * payType is not sent to the server; it only filters the reply.
	 */
	public ServiceResult getPaymentList(String opt_type, String payType) {
		ServiceResult result = new ServiceResult();
		try {
			JSONObject json = createPayRequest("1.0", "9534");
			json.put("mobile", AccountData.getInstance().getBindphonenumber());
			json.put("opt_type", opt_type);
			json.put("userId",AccountData.getInstance().getOnconUuid());

			final String str = requestServer(AppConfig2.payUrl, json.toString());
			result = parseResponse(str);
			
			// Data is non-null whenever errorNo was present, whatever its value; a reply without a
			// data array throws from getJSONArray, and the result then keeps the raw reply as its
			// data.
			if(null != result.getData()){
				JSONArray array = ((JSONObject)result.getData()).getJSONArray("data");
				
				List<PaymentData> listpd = new ArrayList<PaymentData>();
				for (int i = 0; i < array.length(); i++) {
					
					JSONObject jo = array.getJSONObject(i);
					//payType 2 时跳过银行编号为 b000（不区分大小写）的条目
					if("2".equals(payType)&&("b000".equalsIgnoreCase(jo.has("bankNo") ? jo.getString("bankNo") : ""))){
						continue;
					}
					
					PaymentData paymentData = new PaymentData();
					
					// A missing key becomes an empty string rather than making getString throw.
					paymentData.bankNo = jo.has("bankNo") ? jo.getString("bankNo") : "";
					paymentData.bankAccount = jo.has("bankAccount") ? jo.getString("bankAccount") : "";
					paymentData.bankCardToken = jo.has("bankCardToken") ? jo.getString("bankCardToken") : "";
					paymentData.bankType = jo.has("bankType") ? jo.getString("bankType") : "";
					paymentData.bkaccountStatus = jo.has("bkaccountStatus") ? jo.getString("bkaccountStatus") : "";
					paymentData.branchNo = jo.has("branchNo") ? jo.getString("branchNo") : "";
					paymentData.cardType = jo.has("cardType") ? jo.getString("cardType") : "";
					paymentData.clientId = jo.has("clientId") ? jo.getString("clientId") : "";
					paymentData.holderName = jo.has("holderName") ? jo.getString("holderName") : "";
					paymentData.idKind = jo.has("idKind") ? jo.getString("idKind") : "";
					paymentData.idNo = jo.has("idNo") ? jo.getString("idNo") : "";
					paymentData.mainFlag = jo.has("mainFlag") ? jo.getString("mainFlag") : "";
					paymentData.mobileTel = jo.has("mobileTel") ? jo.getString("mobileTel") : "";
					paymentData.moneyType = jo.has("moneyType") ? jo.getString("moneyType") : "";
					paymentData.offlinePay = jo.has("offlinePay") ? jo.getString("offlinePay") : "";
					paymentData.openDate = jo.has("openDate") ? jo.getString("openDate") : "";
					paymentData.salaryFlag = jo.has("salaryFlag") ? jo.getString("salaryFlag") : "";
					paymentData.tiedCardType = jo.has("tiedCardType") ? jo.getString("tiedCardType") : "";
					paymentData.useType = jo.has("useType") ? jo.getString("useType") : "";
					
					listpd.add(paymentData);
				}

				// Data is replaced by a one-element array holding the list, which is empty when
				// every entry was filtered out or the array had no entries.
				result.setData(new Object[]{listpd});
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		
		return result;
	}
	
	public ServiceResult transfer(String custId, String opt_type, String password, String bankCode, String cardNo, String bankCardToken, String rec_custId, String recUserNameText, String amount, String remark){
		ServiceResult result = new ServiceResult();
		try {
			JSONObject args = createPayRequest("1.0", "9914");
			args.put("mobile", AccountData.getInstance().getBindphonenumber()); // 手机号
			args.put("opt_type", opt_type); //操作类型
			args.put("userId", AccountData.getInstance().getOnconUuid());
			// custId is sent only when opt_type is "1".
			if("1".equals(opt_type))
				args.put("custId", custId); // 账户ID
			
			args.put("password", password); // 密码
			args.put("bankCode", bankCode); // 银行代码
			// Card number and token are left out only when bankCode equals "B000" exactly; the
			// comparison is case-sensitive.
			if(!"B000".equals(bankCode)){
				args.put("cardNo", cardNo); // 卡号
				args.put("bankCardToken", bankCardToken); // 卡标识
			}
			
			args.put("rec_custId", rec_custId); // 被转账户号码
			args.put("recUserNameText", recUserNameText); // 被转账户名
			args.put("amount", amount); // 金额
			args.put("remark", remark); // 备注
			final String str = requestServer(AppConfig2.payUrl, args.toString());
			result = parseResponse(str);
			
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		return result;
	}

	public ServiceResult recharge(String opt_type, String password, String bankCode, String cardNo, String bankCardToken, String amount){
		ServiceResult result = new ServiceResult();
		try {
			JSONObject args = createPayRequest("1.0", "9900");
			args.put("mobile", AccountData.getInstance().getBindphonenumber()); // 手机号
			args.put("opt_type", opt_type); //操作类型
			args.put("userId", AccountData.getInstance().getOnconUuid());
			
			args.put("password", password); // 密码
			args.put("bankCode", bankCode); // 银行代码
			// As in transfer, the card fields are left out for bankCode "B000"; recharge sends no
			// custId.
			if(!"B000".equals(bankCode)){
				args.put("cardNo", cardNo); // 卡号
				args.put("bankCardToken", bankCardToken); // 卡标识
			}
			args.put("amount", amount); // 金额

			final String str = requestServer(AppConfig2.payUrl, args.toString());
			result = parseResponse(str);
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		return result;
	}
	 
	public ServiceResult withdraw(String custId, String opt_type, String password, String amount, String withdrawType, String bankCode, String cardNo) {
		ServiceResult result = new ServiceResult();
		try {
			JSONObject args = createPayRequest("1.0", "9901");
			args.put("mobile", AccountData.getInstance().getBindphonenumber()); // 手机号
			args.put("opt_type", opt_type); //操作类型
			args.put("userId", AccountData.getInstance().getOnconUuid());
			// Unlike transfer, bankCode and cardNo are always sent here, and no bankCardToken is
			// sent.
			if("1".equals(opt_type))
				args.put("custId", custId); // 账户ID
			args.put("password", password);
			args.put("amount", amount);
			args.put("withdrawType", withdrawType);
			args.put("bankCode", bankCode);
			args.put("cardNo", cardNo);

			final String str = requestServer(AppConfig2.payUrl, args.toString());
			result = parseResponse(str);

		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Null or empty text, a reply without errorNo, or text that is not a JSON object gives code
	 * "1". Example: {"errorNo":0,"errorInfo":"ok"} gives code "0", message "ok" and data wrapping
	 * the whole reply; a missing errorInfo gives an empty message.
	 */
	@Override
	public ServiceResult parseResponse(final String str) {
		final ServiceResult objServiceResult = new ServiceResult();
		if (TextUtils.isEmpty(str)) {
			objServiceResult.setCode("1");
		} else {
			try {
				final JSONObject json = new JSONObject(str);
				if (json != null && json.has("errorNo")) {
					// getInt throws on a non-numeric errorNo, which the catch turns into code "1".
					objServiceResult.setCode(json.getInt("errorNo") + "");
					objServiceResult.setMessage(json.has("errorInfo") ? json
							.getString("errorInfo") : "");
					objServiceResult.setData(new Object[] { json });
				} else {
					objServiceResult.setCode("1");
				}
			} catch (final Exception e) {
				Logger.error(AppConfig2.logTag, e.getMessage(), e);
				objServiceResult.setCode("1");
			}
		}
		return objServiceResult;
	}
}
