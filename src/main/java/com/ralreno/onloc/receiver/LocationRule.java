package com.ralreno.onloc.receiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationRule {
	
	
	private String ruleName;
	private String ruleStartTime;
	private String ruleEndTime ;
    private String note;
	
    private List weekPurchase = null;
    
    private List exceptionRule = null;
    
    private String dayStartTime;
    
    private String dayEndTime;
    
    private String inteval;
    
	public String getDayStartTime() {
		return dayStartTime;
	}

	public void setDayStartTime(String dayStartTime) {
		this.dayStartTime = dayStartTime;
	}

	public String getDayEndTime() {
		return dayEndTime;
	}

	public void setDayEndTime(String dayEndTime) {
		this.dayEndTime = dayEndTime;
	}

	public String getInteval() {
		return inteval;
	}

	public void setInteval(String inteval) {
		this.inteval = inteval;
	}

	public List getWeekPurchase() {
		return weekPurchase;
	}

	public void setWeekPurchase(List weekPurchase) {
		this.weekPurchase = weekPurchase;
	}

	public List getExceptionRule() {
		return exceptionRule;
	}

    private String locationRuleStr;

	public String getLocationRuleStr() {
		return locationRuleStr;
	}

	
	public void setExceptionRule(List exceptionRule) {
		this.exceptionRule = exceptionRule;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleStartTime() {
		return ruleStartTime;
	}

	public void setRuleStartTime(String ruleStartTime) {
		this.ruleStartTime = ruleStartTime;
	}

	public String getRuleEndTime() {
		return ruleEndTime;
	}

	public void setRuleEndTime(String ruleEndTime) {
		this.ruleEndTime = ruleEndTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setLocationRuleStr(String locationRuleStr) {
		this.locationRuleStr = locationRuleStr;
	}
	
	public String toJsonString(){
    	
    	JSONObject root = new  JSONObject();
    	
    	try {
			
    		root.put("ruleName", this.ruleName);
    		
    		root.put("ruleStartTime", this.ruleStartTime);
    		
    		root.put("ruleEndTime", this.ruleEndTime);
    		
    		root.put("note", this.note);
    		
    		if(null != weekPurchase && weekPurchase.size() > 0 )
    		{
    			JSONArray weekArray = new JSONArray();
    			for (int i = 0; i < weekPurchase.size(); i++) {
    				Map map = (Map)weekPurchase.get(i);
    				
    				Iterator iterator = map.keySet().iterator();
    				
    				JSONObject commObj = new JSONObject();
     				
    				while (iterator.hasNext()) {
    					String key = (String)  iterator.next();
    					
    					commObj.put(key, (String)map.get(key));
    					
    				}
    				weekArray.put(commObj);
    			}
    				
    			root.put("weekPurchase", weekArray);
    		
    		}
    	
    		if(null != exceptionRule && exceptionRule.size() > 0)
    		{
    			JSONArray exceptionArray = new JSONArray();
    			for (int i = 0; i < exceptionRule.size(); i++) {
    				Map map = (Map)exceptionRule.get(i);
    				
    				Iterator iterator = map.keySet().iterator();
    				
    				JSONObject commObj = new JSONObject();
     				
    				while (iterator.hasNext()) {
    					String key = (String)  iterator.next();
    					
    					commObj.put(key, (String)map.get(key));
    					
    				}
    				exceptionArray.put(commObj);
    			}
    			root.put("exceptionRule", exceptionArray);
    		}
    		
    		
    		root.put("dayStartTime", dayStartTime);
    		
    		root.put("dayEndTime", dayEndTime);
    		
    		root.put("inteval", inteval);
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return root.toString();
    }
	
	public void parseFromJsonStr(String str)
	{
		try
		{
			JSONObject root = new JSONObject(str);
			
			this.setRuleName(root.has("ruleName")?root.getString("ruleName"):"");
			
			this.setRuleStartTime(root.has("ruleStartTime")?root.getString("ruleStartTime"):"");
			
			this.setRuleEndTime(root.has("ruleEndTime")?root.getString("ruleEndTime"):"");
			
			this.setNote(root.has("note")?root.getString("note"):"");
			
			if(root.has("weekPurchase"))
			{
				JSONArray usersforthis = root.getJSONArray("weekPurchase");	
				
		    	List detailsLst = new ArrayList();

		    	for(int i=0;i<usersforthis.length();i++){


		    		JSONObject keyToValue = usersforthis.getJSONObject(i) ;
		    		
		    		Iterator iterator = keyToValue.keys();
		    		
		    		Map m = new LinkedHashMap(); 
		    		
		    		while(iterator.hasNext()){
		    			
		    			String key = (String) iterator.next();
		    			
		    			m.put(key, keyToValue.getString(key));
		    		}
		    		
		    		detailsLst.add(i, m);			    		
		    }
				
				this.setWeekPurchase(detailsLst);
			}
			
			if(root.has("exceptionRule"))
			{
				JSONArray usersforthis = root.getJSONArray("exceptionRule");	
				
		    	List detailsLst1 = new ArrayList();

		    	for(int i=0;i<usersforthis.length();i++){


		    		JSONObject keyToValueException = usersforthis.getJSONObject(i) ;
		    		
		    		Iterator iterator = keyToValueException.keys();
		    		
		    		Map m = new LinkedHashMap(); 
		    		
		    		while(iterator.hasNext()){
		    			
		    			String key = (String) iterator.next();
		    			
		    			m.put(key, keyToValueException.getString(key));
		    		}
		    		
		    		detailsLst1.add(i, m);			    		
		    }
				
				this.setExceptionRule(detailsLst1);
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
