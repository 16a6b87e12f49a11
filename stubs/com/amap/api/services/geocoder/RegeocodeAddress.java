// Stand-in for the AMap search SDK's RegeocodeAddress (the address found for a point).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String province, city, district, township, adCode, cityCode, formatAddress;
    private final StreetNumber streetNumber;

    RegeocodeAddress(String province, String city, String district, String township, String adCode, String cityCode,
                     StreetNumber streetNumber, String formatAddress) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.township = township;
        this.adCode = adCode;
        this.cityCode = cityCode;
        this.streetNumber = streetNumber;
        this.formatAddress = formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
