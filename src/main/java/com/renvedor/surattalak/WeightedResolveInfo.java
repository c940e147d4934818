/*
 * Pairs a ResolveInfo with a float weight that can be changed after construction. Ordering,
 * equality and hashing use only the weight's bit pattern, so two wrappers of different
 * ResolveInfos with the same weight are equal.
 */
package com.renvedor.surattalak;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * 	<code>WeightedResolveInfo</code> contains a {@link ResolveInfo} and a
 * 	corresponding weight.
 */
public final class WeightedResolveInfo
								 implements Comparable {
	public final ResolveInfo resolveInfo;
	public float weight;
	final ResolveInfoRanker ranker;
	
	public WeightedResolveInfo(ResolveInfoRanker ranker, ResolveInfo resolveInfo) {
		super();
		this.ranker = ranker;
		this.resolveInfo = resolveInfo;
	}
	
    @Override
    public final int compareTo(Object other) {
        // Orders by descending weight for non-negative values, whose bit patterns grow with the
        // value: this 2.0 against other 1.0 gives a negative result, placing 2.0 first.
        return(Float.floatToIntBits(((WeightedResolveInfo)other).weight) -
        	   Float.floatToIntBits(weight));
    }
    
    @Override
    public final boolean equals(Object obj) {
    	boolean equal = true;
    	if(this == obj) { // self check
		    equal = true;
    	}
    	else if(obj == null) { // null check  
    		equal = false;
    	}
        else if(getClass() != obj.getClass()) { // type check and cast
        	equal = false;
        }
        else {
        	WeightedResolveInfo other = (WeightedResolveInfo)obj;
        	
        	// field comparison
        	if(Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
        		equal = false;
        	}
        }
    	
    	return(equal);
    }
    
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same bits that equals compares, so equal objects share a hash; 0.0 and -0.0
        // differ in both.
        result = prime * result + Float.floatToIntBits(weight);
        return (result);
    }
    
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // The float widens to double and BigDecimal prints its exact binary value, so 0.1 shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return (builder.toString());
    }
}
