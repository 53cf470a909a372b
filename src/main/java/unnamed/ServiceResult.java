package unnamed;

public class ServiceResult<T> implements ApiResult {

	private String code;
	private String status;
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

	/** Outcome of a file upload: "0" stored, "1" failed. */
	private String result;
	/** Address of an uploaded file. */
	private String url;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
	@SuppressWarnings("unchecked")
	public T getData() {
		if (singleData != null) {
			return (T) singleData;

		} else if (arrayData != null) {
			return (T) arrayData;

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

	/** Parsed payload objects; one object is stored as the data itself, as setData does. */
	public void setObjects(Object... objects) {
		setData(objects);
	}

	/** The parsed reply object, as BaseApi.parseResult keeps it. */
	public Object getResponseObject() {
		return jsonResult;
	}

	/** The server's "desc" text, kept as the message. */
	public void setDesc(String desc) {
		setMessage(desc);
	}

	public String getDescription() {
		return message;
	}

}
