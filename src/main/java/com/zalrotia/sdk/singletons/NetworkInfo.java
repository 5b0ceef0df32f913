package com.zalrotia.sdk.singletons;

// Keeps and gives access to all network-related information 
public class NetworkInfo {

    private int mAvailableBandwidth;

    private String mCellularProvider;

    private String mMacAddress;
    private String mCurrentNetworkType;
    private String mCellularType;
    private String mWiFiSSID;
    private String mWiFiSSIDName;

    /**
     * -1 means no network type has been set yet; getNetworkType returns it as is until
     * setNetworkType is called.
     */
    private int mNetworkType = -1;
    /**
     * -1 means no Wi-Fi signal difference has been set yet; nothing here clamps or validates the
     * stored value.
     */
    private int mDifferenceValueWiFiSignal = -1;
    

    //Get available bandwidth
    public int getAvailableBandwidth() {
        return mAvailableBandwidth;
    }

    // Get cellular (mobile network) provider name
    public String getCellularProvider() {
        return mCellularProvider;
    }

    /**
     * Unlike getCurrentNetworkType, this returns null until a value is set.
     */
    public String getCellularType() {
        return mCellularType;
    }
	
    public String getCurrentNetworkType() {
        // A null type is replaced by "Unknown" and stored, so after the first call this getter
        // never returns null, even though setCurrentNetworkType(null) is accepted.
        if (mCurrentNetworkType == null) mCurrentNetworkType = "Unknown";
    	return mCurrentNetworkType;
    }

    public int getDifferenceValueWiFiSignal() {
        return mDifferenceValueWiFiSignal;
    }

    //Get current Wi-Fi (wireless network) Mac address
    public String getMacAddress() {
        return mMacAddress;
    }

    //Get current network type
    public int getNetworkType() {
        return mNetworkType;
    }

    /**
     * Kept separately from mWiFiSSIDName; both are plain stored strings with no conversion between
     * them.
     */
    public String getWiFiSSID() {
        return mWiFiSSID;
    }

    //Get current Wi-Fi (wireless network) SSID name
    public String getWiFiSSIDName() {
        return mWiFiSSIDName;
    }

	//Set available bandwidth
    public void setAvailableBandwidth(int mAvailableBandwidth) {
        this.mAvailableBandwidth = mAvailableBandwidth;
    }

    //Set cellular (mobile network) provider name
    public void setCellularProvider(String mCellularProvider) {
        this.mCellularProvider = mCellularProvider;
    }

    public void setCellularType(String mCellularType) {
        this.mCellularType= mCellularType;
    }

    public void setCurrentNetworkType(String strCurrentNetworkType) {
    	mCurrentNetworkType = strCurrentNetworkType;
    }

    public void setDifferenceValueWiFiSignal(int mDifferenceValueWiFiSignal) {
        this.mDifferenceValueWiFiSignal = mDifferenceValueWiFiSignal;
    }

    //Set current Wi-Fi (wireless network) Mac address
    public void setMacAddress(String mMacAddress) {
        this.mMacAddress = mMacAddress;
    }

    //Set current network type
    public void setNetworkType(int mNetworkType) {
        this.mNetworkType = mNetworkType;
    }

    public void setWiFiSSID(String mWiFiSSID) {
        this.mWiFiSSID = mWiFiSSID;
    }

    //Set current Wi-Fi (wireless network) SSID name
    public void setWiFiSSIDName(String mWiFiSSIDName) {
        this.mWiFiSSIDName = mWiFiSSIDName;
    }

}
