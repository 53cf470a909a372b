/*
 * Splits a result string of the form key={value};key={value} into a map; if parsing throws, the
 * error is recorded and a default map is returned with the CANCELED code, its memo and an empty
 * result.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ResultParser {
	public static Map<String, String> parseResult(String resultString) {
		ResultStatus errDefine = ResultStatus.CANCELED;
		ResultStatus error = ResultStatus.fromCode(errDefine.code);
		Map<String, String> result = new HashMap();
		result.put("resultStatus", Integer.toString(error.code));
		result.put("memo", error.memo);
		result.put("result", "");
		try {
			result = parseResultMap(resultString);
		} catch (Throwable t) {
			ErrorRecorder.record("biz", "FormatResultEx", t);
		}
		return result;
	}

	private static Map<String, String> parseResultMap(String resultString) {
		String splitStr = ";";
		String[] kvArray = resultString.split(splitStr);
		Map<String, String> resultMap = new HashMap();
		for (String kv : kvArray) {
			// Each value runs to the entry's last '}', e.g. memo={ok} maps memo to ok; an entry
			// without '={' throws and yields the defaults.
			String key = kv.substring(0, kv.indexOf("={"));
			resultMap.put(key, kv.substring(
					kv.indexOf(key + "={") + (key + "={").length(),
					kv.lastIndexOf("}")));
		}
		return resultMap;
	}
}
