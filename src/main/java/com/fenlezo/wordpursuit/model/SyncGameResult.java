/*
 * Serializable record of one player's timed result, identified by install key. Sorting with
 * compareTo puts higher collected counts first and breaks ties by the shorter duration. Equality
 * and the hash code use installKey alone, so a hash set keeps one result per install regardless of
 * score.
 */
package com.fenlezo.wordpursuit.model;

import java.io.Serializable;

public class SyncGameResult implements Serializable, Comparable<SyncGameResult>{

    private static final long serialVersionUID = -1165574975964412523L;

    public long startTime;
    public String userName;
    public String facebookID;
    public int installKey;
    public String targetType;
    public int collected;
    public int duration;
    
    @Override
    public String toString() { 
        StringBuilder result = new StringBuilder();
        result.append("SyncGameResult[");
        result.append("startTime=").append(startTime).append(",");
        result.append("userName=").append(userName).append(",");
        result.append("facebookID=").append(facebookID).append(",");
        result.append("installKey=").append(installKey).append(",");
        result.append("targetType=").append(targetType).append(",");
        result.append("collected=").append(collected).append(",");
        result.append("duration=").append(duration).append("]");
        return result.toString();
    }

    @Override
    public int compareTo(SyncGameResult another) {
        // Example: collected 5 against 3 gives 3-5 = -2, so this result sorts first. At equal
        // counts, durations 40 against 55 give -15, so the faster one comes first.
        if (this.collected == another.collected) {
            return this.duration - another.duration;
        }
        
        return another.collected - this.collected;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof SyncGameResult) {
            SyncGameResult other = (SyncGameResult)o;
            return this.installKey == other.installKey;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return this.installKey;
    }
    
}
