// Stand-in for the AMap location SDK's AMapLocation: a Location with address parts.
package com.amap.api.location;

import android.location.Location;
import android.os.Parcel;

/**
 * Address parts start as empty strings and the error code as 0. writeToParcel appends them after
 * Location's own data, and CREATOR reads the Location first and then the fields in the same order,
 * so the two orders must stay matched.
 */
public class AMapLocation extends Location {
    private String province = "", city = "", district = "", adCode = "", cityCode = "", address = "", poiName = "";
    private int errorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    /** 0: a good fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(adCode);
        dest.writeString(cityCode);
        dest.writeString(address);
        dest.writeString(poiName);
        dest.writeInt(errorCode);
    }

    public static final Creator<AMapLocation> CREATOR = new Creator<AMapLocation>() {
        @Override
        public AMapLocation createFromParcel(Parcel in) {
            AMapLocation l = new AMapLocation(Location.CREATOR.createFromParcel(in));
            l.province = in.readString();
            l.city = in.readString();
            l.district = in.readString();
            l.adCode = in.readString();
            l.cityCode = in.readString();
            l.address = in.readString();
            l.poiName = in.readString();
            l.errorCode = in.readInt();
            return l;
        }

        @Override
        public AMapLocation[] newArray(int size) {
            return new AMapLocation[size];
        }
    };
}
