package com.zalrotia.sdk.beans;

import com.zalrotia.sdk.enums.ConnectionInfoEnum;

import java.io.Serializable;

/**
 * Serializable snapshot of network type, speed and carrier; a change in field layout needs
 * serialVersionUID kept in step with stored copies.
 */
public class ConnectionInfo implements Serializable {
    private static final long serialVersionUID = -8328381082305815404L;
    private ConnectionInfoEnum mTypeConnection;
    private int mSpeedConnection;
    private String mSpeedUnitsConnection;
    private String mTypeNetwork;
    private String mCellularProvider;
    private int mTelephonyTypeNetwork;
    /**
     * Quality starts as SD, so an object built by either constructor reports SD until set.
     */
    private QualityConnectionStreamType mQualityType = QualityConnectionStreamType.SD;

    public ConnectionInfo() {
        super();
    }

    /**
     * Only speed, units and connection type are set here; the network type, provider and telephony
     * type stay null or 0.
     */
    public ConnectionInfo(int speedConnection, String speedUnits, ConnectionInfoEnum typeConnection) {
        this();
        mSpeedConnection = speedConnection;
        mSpeedUnitsConnection = speedUnits;
        mTypeConnection = typeConnection;
    }

    /**
     * Return mCellularProvider
     *
     * @return the mCellularProvider
     */
    public String getmCellularProvider() {
        return mCellularProvider;
    }

    /**
     * Return mQualityType
     *
     * @return the mQualityType
     */
    public QualityConnectionStreamType getmQualityType() {
        return mQualityType;
    }

    /**
     * Return mSpeedConnection
     *
     * @return the mSpeedConnection
     */
    public int getmSpeedConnection() {
        return mSpeedConnection;
    }

    /**
     * Return mSpeedUnitsConnection
     *
     * @return the mSpeedUnitsConnection
     */
    public String getmSpeedUnitsConnection() {
        return mSpeedUnitsConnection;
    }

    /**
     * Return mTelephonyTypeNetwork
     *
     * @return the mTelephonyTypeNetwork
     */
    public int getmTelephonyTypeNetwork() {
        return mTelephonyTypeNetwork;
    }

    /**
     * Return mTypeConnection
     *
     * @return the mTypeConnection
     */
    public ConnectionInfoEnum getmTypeConnection() {
        return mTypeConnection;
    }

    /**
     * Return mTypeNetwork
     *
     * @return the mTypeNetwork
     */
    public String getmTypeNetwork() {
        return mTypeNetwork;
    }

    /**
     * Set mCellularProvider
     *
     * @param mCellularProvider the mCellularProvider to set
     */
    public void setmCellularProvider(String mCellularProvider) {
        this.mCellularProvider = mCellularProvider;
    }

    /**
     * Set mQualityType
     *
     * @param mQualityType the mQualityType to set
     */
    public void setmQualityType(QualityConnectionStreamType mQualityType) {
        this.mQualityType = mQualityType;
    }

    /**
     * Set mSpeedConnection
     *
     * @param mSpeedConnection the mSpeedConnection to set
     */
    public void setmSpeedConnection(int mSpeedConnection) {
        this.mSpeedConnection = mSpeedConnection;
    }

    /**
     * Set mSpeedUnitsConnection
     *
     * @param mSpeedUnitsConnection the mSpeedUnitsConnection to set
     */
    public void setmSpeedUnitsConnection(String mSpeedUnitsConnection) {
        this.mSpeedUnitsConnection = mSpeedUnitsConnection;
    }

    /**
     * Set mTelephonyTypeNetwork
     *
     * @param mTelephonyTypeNetwork the mTelephonyTypeNetwork to set
     */
    public void setmTelephonyTypeNetwork(int mTelephonyTypeNetwork) {
        this.mTelephonyTypeNetwork = mTelephonyTypeNetwork;
    }

    /**
     * Set mTypeConnection
     *
     * @param mTypeConnection the mTypeConnection to set
     */
    public void setmTypeConnection(ConnectionInfoEnum mTypeConnection) {
        this.mTypeConnection = mTypeConnection;
    }

    /**
     * Set mTypeNetwork
     *
     * @param mTypeNetwork the mTypeNetwork to set
     */
    public void setmTypeNetwork(String mTypeNetwork) {
        this.mTypeNetwork = mTypeNetwork;
    }

    /**
     * Stream quality levels, where ONLY_SNAPSHOTS means no video stream.
     */
    public static enum QualityConnectionStreamType {HD, SD, ONLY_SNAPSHOTS}
}
