package unnamed;

public class ServiceResult {

	private String code;
	private String message;

	private Object singleData;
	private Object arrayData;

	private Object jsonResult;
    private Object rawResult;

    private Object extra;

    public void setExtra(Object extra){
        this.extra = extra;
    }

	public Object getJsonResult() {
		return jsonResult;
	}

	public void setJsonResult(Object jsonResult) {
		this.jsonResult = jsonResult;
	}

    public Object getRawResult() {
        return rawResult;
    }

    public void setRawResult(Object rawResult) {
        this.rawResult = rawResult;
    }

    public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the single value when one was stored, otherwise the varargs array, otherwise null; a
	 * single value set earlier keeps winning over a later array.
	 */
	public Object getData() {
		if (singleData != null) {
			return singleData;

		} else if (arrayData != null) {
			return arrayData;

		} else {
			return null;
		}
	}

	/**
	 * One argument is stored as itself, any other count, including zero, as the whole array; a
	 * null array is ignored and leaves earlier data in place.
	 */
	public void setData(Object... data) {
		if (data != null) {
			if (data.length == 1) {
				singleData = data[0];
				
			} else {
				this.arrayData = data;
			}
		}
	}

}
