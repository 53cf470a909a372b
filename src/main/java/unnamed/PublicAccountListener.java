/*
 * Callback for loading a public account: service result, parsed account data, or error and warning
 * text.
 */
package unnamed;

import com.ralreno.oncon.data.PublicAccountData;

public interface PublicAccountListener {
    public void onDataLoaded(ServiceResult apiResult);

    public void onAccountLoaded(PublicAccountData publicAccountData);

    public void onError(String error);

    public void onWarning(String warning);
}
