/*
 * Holds one ad policy set, a client IP and a new-user ad-free flag in a lazily created shared
 * instance returned by Instance(). Callers store a PolicyData with cache, look up cue-point
 * policies with getPolicy, and drop them per cue point with remove or all at once with clear. Both
 * lookups return null while nothing is cached.
 */
package com.letv.adlib.managers.status.ad;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.vast.PolicyCuePoint;
import com.letv.adlib.model.ad.vast.PolicyData;
import com.letv.adlib.model.utils.ConfigurationUtil;

public class AdRequestCache {

    
    private String _ip;
    private static AdRequestCache _instance = null;
    private PolicyData policy;
    private boolean isNewUser = false;
    
    private AdRequestCache(){
    }
    
    public static AdRequestCache Instance(){
        if(_instance == null) _instance = new AdRequestCache(); 
        return _instance;
    }
    
    public void clear(){
    	policy = null;
    }

    public void cache(PolicyData policy) {
        // A null policy is logged but still stored, so it empties the cache just as clear does.
        if (policy == null) {
            ARKDebugManager.showArkDebugInfo("缓存策略null");
        }
        this.policy = policy;
    }
    
    public void remove(CuePointType cuePointType){
    	ARKDebugManager.showArkDebugInfo("清除策略");
    	if (policy != null) {
    		policy.removePolicyByCuePoint(cuePointType);
    	}
    }
    
    public PolicyCuePoint getPolicy(CuePointType cuePointType){
		return policy != null ? policy.getPolicyByCuePoint(cuePointType) : null;
    }

    public PolicyCuePoint getPolicy(CuePointType cuePointType, int startTime) {
        if (policy != null) {
            ARKDebugManager.setNativeLog("取策略"+cuePointType+",startTime:"+startTime);
            return policy.getPolicyByCuePoint(cuePointType,startTime);
        } else {
            ARKDebugManager.showArkDebugInfo("取策略的时候遇到策略为null");
            return null;
        }
    }
    
    public String getIP(){
        return _ip ;
    }
    public void setIP(String ip){
        _ip = ip;
    }

    /**
     * Only the exact code "110001;" sets the flag. An empty or null code, or any other value,
     * resets it to false, so each call replaces the earlier state.
     */
    public void setVastCode(String vastCode) {
    	if(TextUtils.isEmpty(vastCode)){
    		isNewUser = false;
    	}else{
    		ConfigurationUtil.getInstance();
    		// 新用户免广告的VAST返回码
    		if(vastCode.equals("110001;")){
        		isNewUser = true;
        	}else{
        		isNewUser = false;
        	}
    	}
	}
    public boolean isNewUserNoAd(){
    	return isNewUser;
    }
}
