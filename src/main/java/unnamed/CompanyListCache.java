package unnamed;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.db.CompanyListHelper;

import java.util.ArrayList;

/**
 * The user's companies kept in memory, as last read from the company list table. refresh reads
 * the table again after a sync has rewritten it.
 */
public class CompanyListCache {

    private static ArrayList<CompanyData> companies = new ArrayList<CompanyData>();

    public static synchronized void refresh() {
        ArrayList<CompanyData> list = new CompanyListHelper(AccountData.getInstance().getUsername()).findAll();
        companies = list == null ? new ArrayList<CompanyData>() : list;
    }

    /** A copy of the cached list. */
    public static synchronized ArrayList<CompanyData> getCompanies() {
        return new ArrayList<CompanyData>(companies);
    }
}
