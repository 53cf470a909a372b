/*
 * Callback with one method that receives a result as a JsonObject.
 */
package unnamed;

public interface ResultListener {
	void onResult(JsonObject jsonObject);
}
