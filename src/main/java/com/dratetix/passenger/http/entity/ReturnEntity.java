/*
 * Carries the payload that HttpUtil.Callback observables return, as a flat bean with a getter and
 * setter per field and a toString that prints every field. List-like data such as cars, orders,
 * coupons and bills is held as strings, so callers must parse it themselves. Each field is filled
 * only when the response includes it. A primitive field left unfilled keeps its default of 0, 0.0
 * or false, which cannot be told apart from a real zero or false.
 */
package com.dratetix.passenger.http.entity;

public class ReturnEntity {
    /**
     * Held as a string rather than a collection, so an empty list and a missing value show up only
     * as text or null.
     */
    private String carList;
    /**
     * A primitive int, so a response without it leaves 0.
     */
    private int offset;
    private String lineList;
    private String orderList;
    private String driverClassList;
    private String nationPieceList;
    private String servicePriceList;
    private String taglist;
    private String orderId;
    /**
     * Money values are doubles, so amounts such as 0.1 are stored approximately; round before
     * display or equality checks.
     */
    private double cancelMoney;
    private double balance;
    private String couponList;
    private double discount;
    private String fileUrl;
    private double money;
    private String billList;
    private String aliUid;
    private String avatar;
    private String nickName;
    private String openId;
    /**
     * A primitive boolean, so a missing value reads the same as false.
     */
    private boolean flag;
    private String contactList;
    private String tabOrders;
    private String restUrl;
    private String driverClassId;
    private String poolingType;
    private String allPic;
    private String aliAccessToken;
    /**
     * Kept as an int, so callers test numbers rather than true or false, and a missing value reads
     * as 0.
     */
    private int voiceSwitch;
    /**
     * A long, so it can hold values above 2147483647, the largest an int field could store.
     */
    private long expireTime;
    private String points;
    private String indexMarkertext;
    /**
     * An int rather than a boolean; a missing value reads as 0.
     */
    private int hasPasscode;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or write it
     * without the accessors.
     */
    double price;
    /**
     * A float keeps about seven significant digits, fewer than the double fields do.
     */
    private float nearDistance;
    private int nearTime;

    public int getNearTime() {
        return nearTime;
    }

    public void setNearTime(int nearTime) {
        this.nearTime = nearTime;
    }

    public float getNearDistance() {
        return nearDistance;
    }

    public void setNearDistance(float nearDistance) {
        this.nearDistance = nearDistance;
    }

    public String getIndexMarkertext() {
        return indexMarkertext;
    }

    public void setIndexMarkertext(String indexMarkertext) {
        this.indexMarkertext = indexMarkertext;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }


    public String getAliAccessToken() {
        return aliAccessToken;
    }

    public void setAliAccessToken(String aliAccessToken) {
        this.aliAccessToken = aliAccessToken;
    }

    public int getVoiceSwitch() {
        return voiceSwitch;
    }

    public void setVoiceSwitch(int voiceSwitch) {
        this.voiceSwitch = voiceSwitch;
    }

    public String getAllPic() {
        return allPic;
    }

    public void setAllPic(String allPic) {
        this.allPic = allPic;
    }

    public String getDriverClassId() {
        return driverClassId;
    }

    public void setDriverClassId(String driverClassId) {
        this.driverClassId = driverClassId;
    }

    public String getPoolingType() {
        return poolingType;
    }

    public void setPoolingType(String poolingType) {
        this.poolingType = poolingType;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public void setRestUrl(String restUrl) {
        this.restUrl = restUrl;
    }

    public String getTabOrders() {
        return tabOrders;
    }

    public void setTabOrders(String tabOrders) {
        this.tabOrders = tabOrders;
    }

    public String getCarList() {
        return carList;
    }

    public void setCarList(String carList) {
        this.carList = carList;
    }

    public String getContactList() {
        return contactList;
    }

    public void setContactList(String contactList) {
        this.contactList = contactList;
    }

    /**
     * The is-prefix suits the boolean type, so bean tooling sees this property under the name
     * flag.
     */
    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAliUid() {
        return aliUid;
    }

    public void setAliUid(String aliUid) {
        this.aliUid = aliUid;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getBillList() {
        return billList;
    }

    public void setBillList(String billList) {
        this.billList = billList;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getCouponList() {
        return couponList;
    }

    public void setCouponList(String couponList) {
        this.couponList = couponList;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getCancelMoney() {
        return cancelMoney;
    }

    public void setCancelMoney(double cancelMoney) {
        this.cancelMoney = cancelMoney;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTaglist() {
        return taglist;
    }

    public void setTaglist(String taglist) {
        this.taglist = taglist;
    }

    public String getServicePriceList() {
        return servicePriceList;
    }

    public void setServicePriceList(String servicePriceList) {
        this.servicePriceList = servicePriceList;
    }

    public String getNationPieceList() {
        return nationPieceList;
    }

    public void setNationPieceList(String nationPieceList) {
        this.nationPieceList = nationPieceList;
    }

    public String getDriverClassList() {
        return driverClassList;
    }

    public void setDriverClassList(String driverClassList) {
        this.driverClassList = driverClassList;
    }

    public String getOrderList() {
        return orderList;
    }

    public void setOrderList(String orderList) {
        this.orderList = orderList;
    }

    public String getLineList() {
        return lineList;
    }

    public void setLineList(String lineList) {
        this.lineList = lineList;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getHasPasscode() {
        return hasPasscode;
    }

    public void setHasPasscode(int hasPasscode) {
        this.hasPasscode = hasPasscode;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Prints every field, though hasPasscode appears right after money rather than in declaration
     * order. A null string field prints inside quotes, so an unset carList shows as
     * carList='null'.
     */
    @Override
    public String toString() {
        return "ReturnEntity{" +
                "carList='" + carList + '\'' +
                ", offset=" + offset +
                ", lineList='" + lineList + '\'' +
                ", orderList='" + orderList + '\'' +
                ", driverClassList='" + driverClassList + '\'' +
                ", nationPieceList='" + nationPieceList + '\'' +
                ", servicePriceList='" + servicePriceList + '\'' +
                ", taglist='" + taglist + '\'' +
                ", orderId='" + orderId + '\'' +
                ", cancelMoney=" + cancelMoney +
                ", balance=" + balance +
                ", couponList='" + couponList + '\'' +
                ", discount=" + discount +
                ", fileUrl='" + fileUrl + '\'' +
                ", money=" + money +
                ", hasPasscode=" + hasPasscode +
                ", billList='" + billList + '\'' +
                ", aliUid='" + aliUid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickName='" + nickName + '\'' +
                ", openId='" + openId + '\'' +
                ", flag=" + flag +
                ", contactList='" + contactList + '\'' +
                ", tabOrders='" + tabOrders + '\'' +
                ", restUrl='" + restUrl + '\'' +
                ", driverClassId='" + driverClassId + '\'' +
                ", poolingType='" + poolingType + '\'' +
                ", allPic='" + allPic + '\'' +
                ", aliAccessToken='" + aliAccessToken + '\'' +
                ", voiceSwitch=" + voiceSwitch +
                ", expireTime=" + expireTime +
                ", points='" + points + '\'' +
                ", indexMarkertext='" + indexMarkertext + '\'' +
                ", price=" + price +
                '}';
    }
}
