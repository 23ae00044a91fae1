/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: how a
 * location is asked for. The stand-in reports the location the run set whatever is asked, so the
 * settings take no effect.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) {}

    public void setCoorType(String coorType) {}

    public void setScanSpan(int scanSpan) {}

    public void setOpenGps(boolean openGps) {}

    public void setLocationNotify(boolean locationNotify) {}

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {}

    public void SetIgnoreCacheException(boolean ignoreCacheException) {}

    public void setWifiCacheTimeOut(int wifiCacheTimeOut) {}

    public void setEnableSimulateGps(boolean enableSimulateGps) {}

    public void setIsNeedLocationPoiList(boolean need) {}

    public void setIsNeedAddress(boolean need) {}

    public void setNeedNewVersionRgc(boolean need) {}

    public void setIsNeedLocationDescribe(boolean need) {}
}
