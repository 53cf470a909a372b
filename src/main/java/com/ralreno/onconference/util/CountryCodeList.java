/*
 * Loads a country table from a raw resource and indexes it three ways: by mobile country code for
 * lookup, as a set of dialing codes for membership tests, and as a list with one entry per English
 * name. The other methods find nothing until load has run. On success, load publishes the instance
 * through the static INSTANCE field.
 */
package com.ralreno.onconference.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import net.sqlcipher.R;

public class CountryCodeList {
	public static CountryCodeList INSTANCE;
	private HashSet<String> m_ccSet = new HashSet<String>();
	private HashMap<String, CountryCode> m_mccMap;
	private ArrayList<CountryCode> m_ccList;
	
	public CountryCodeList() {
		m_mccMap = new HashMap<String, CountryCode>();
		m_ccList = new ArrayList<CountryCode>();
	}
	
	public ArrayList<CountryCode> getCountryCodeList(int sortRule) {
		CountryCode.setSortRule(sortRule);
		// Sorts the shared list in place and returns that same list, so a caller's earlier
		// reference is reordered too. The static sort rule also stays set for later comparisons.
		Collections.sort(m_ccList);
		return m_ccList;
	}
	
	public boolean isCountryCode(String countryCode) {
		return m_ccSet.contains(countryCode);
	}
	
	public void load(Context context) throws IOException {
		HashSet<String> engNameSet = new HashSet<String>();
		m_ccSet.clear();
		m_mccMap.clear();
		m_ccList.clear();
		InputStream in  = context.getResources().openRawResource(R.string.hello);
		InputStreamReader inputReader = new InputStreamReader(in);  
	    BufferedReader input = new BufferedReader(inputReader);
	    String text = null;
	    
	    for (text = input.readLine(); text != null; text = input.readLine()) {
	    	if (text.startsWith("#"))
	    		continue;
	    	// Each record is code|mcc|simplified name|traditional name|English name. Because split
	    	// drops trailing empty strings, a line with an empty last field fails the length check
	    	// and is skipped.
	    	String[] parts = text.split("\\|");
	    	
	    	if (parts == null || parts.length != 5)
	    		continue;
	    	final String countryCode = parts[0];
	    	final String simName = parts[2];
	    	final String transName = parts[3];
	    	final String engName = parts[4];
	    	String[] mcc = parts[1].split("-");
	    	
	    	if (mcc.length == 1) {
	    		CountryCode cc = new CountryCode(countryCode, parts[1], simName, transName, engName);
    			m_mccMap.put(parts[1], cc);
	    		m_ccSet.add(countryCode);
	    		
	    		// Only the first entry for each English name goes into the list; later duplicates
	    		// can still be reached by MCC.
	    		if (!engNameSet.contains(engName)) {
		    		m_ccList.add(cc);
		    		engNameSet.add(engName);
	    		}
	    	} else if (mcc.length == 2) {
	    		// For a range "a-b", both bounds are parsed as integers and each integer the loop
	    		// walks gets its own key, all sharing one CountryCode. Keys come from
	    		// String.valueOf, so leading zeros are lost.
	    		int firstCode = Integer.parseInt(mcc[0]);
	    		int lastCode = Integer.parseInt(mcc[1]);
	    		CountryCode cc = new CountryCode(countryCode, parts[1], simName, transName, engName);
	    		
	    		while (firstCode < lastCode) {
	    			m_mccMap.put(String.valueOf(firstCode), cc);
	    			m_ccSet.add(countryCode);
		    		
		    		if (!engNameSet.contains(engName)) {
			    		m_ccList.add(cc);
			    		engNameSet.add(engName);
		    		}
	    			firstCode++;
	    		}
	    	}
	    }
	    
	    input.close();  
	    in.close();      
	    // Set only after the whole resource has been read, so an IOException leaves INSTANCE as it
	    // was.
	    INSTANCE = this;
	}
	
	public CountryCode mccToCountryCode(String mcc) {
		return m_mccMap.get(mcc);
	}
}
