package club.gardatec.autochat.service;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ElizaState {
    
    /**
     * Minimum seven days session expiration period
     */
    private static final int MIN_SESSION_EXPIRATION_TIME_MILLIS = 1000*60*60*24*7 /* millis seconds * minutes * hours * days */;
    
    private String _stateData;
    private long _lastUpdateTime;
    
    public ElizaState() {
        _lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * @param aStateBlob the state data
     */
    public ElizaState(String aStateBlob) {
        _stateData = aStateBlob;
        _lastUpdateTime = System.currentTimeMillis();
    }
    
    /**
     * Constructs an <code>ElizaState</code> object with the given last update time
     * @param aStateBlob the state data
     * @param aLastUpdateTime the last update time in milliseconds
     */
    public ElizaState(String aStateBlob, long aLastUpdateTime) {
        _stateData = aStateBlob;
        _lastUpdateTime = aLastUpdateTime;
    }

    /**
     * @return the stateData
     */
    public String getStateData() {
        return _stateData;
    }

    /**
     * @param aStateData the stateData to set
     */
    public void setStateData(String aStateData) {
        _stateData = aStateData;
        // Replacing the data refreshes the timestamp. setLastUpdateTime does not touch the data.
        _lastUpdateTime = System.currentTimeMillis();
    }
    
    /**
     * Derived from the clock, so it is kept out of JSON.
     */
    @JsonIgnore
    public boolean isExpired() {
        // Strict comparison: exactly seven days after the last update the state still counts as
        // not expired.
        return _lastUpdateTime + MIN_SESSION_EXPIRATION_TIME_MILLIS < System.currentTimeMillis();
    }

    public long getLastUpdateTime() {
        return _lastUpdateTime;
    }
    
    public void setLastUpdateTime(long aLastUpdateTime) {
        _lastUpdateTime = aLastUpdateTime;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Data over 23 chars shows as its first 20 plus "...", e.g. 30 chars become 23. Up to 23
        // chars print whole, so the shortened form is never longer.
        String theStateText = _stateData != null && _stateData.length() > 23 ? _stateData.substring(0, 20) + "..." : _stateData;
        return "ElizaState [_stateData=" + theStateText + ", expired=" + isExpired() + ", lastUpdateTime=" + _lastUpdateTime + "]";
    }
    
}
