/*
 * Background task that starts RhtxService. If a number is bound, it waits ten seconds off the main
 * thread and then starts the service from the application instance. It always produces an empty
 * string. Subclasses can override onProgressValues and onResultText, which AsyncTask calls on the
 * main thread.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ralreno.oncon.app.sip.util.RhtxService;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

public class ServiceStartTask extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... params) {

        return ensureRhtxService(params);

    }

    protected String ensureRhtxService(String... params) {
        try {
            // The service is not started when StringUtils.isNull reports the bound number.
            if (StringUtils.isNull(AccountData.getInstance()
                    .getBindphonenumber())) {
                return "";
            }
            // An interrupted wait is ignored, and the service still starts.
            try {
                // wait before starting the service
                Thread.sleep(10000);
            } catch (Exception e) {
            }

            Intent intent = new Intent(MyApplication.getInstance(),
                    RhtxService.class);

            MyApplication.getInstance().startService(intent);

        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }

        return "";

    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        onProgressValues(values);
    }

    protected void onProgressValues(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        onResultText(result);
    }

    protected void onResultText(String result) {

    }
}
