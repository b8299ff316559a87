/*
 * Holds one coupon entry as Gson reads it from JSON: each @SerializedName gives the JSON key that
 * fills a field, and @Expose marks the fields kept when Gson is built to skip unmarked ones. Apart
 * from getters and setters, the only logic is toString, which builds a text dump of most fields.
 * Implementing Serializable lets a whole item be written with Java serialization, so every object
 * it references must be serializable too.
 */
package com.lorridor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CouponItem implements Serializable {
    /**
     * The JSON key "tkPrice" fills shareGains, so the field name and the key differ; renaming the
     * field is harmless, but changing the annotation changes which JSON value lands here. Like the
     * other price fields it is a String, so the JSON text is stored unparsed.
     */
    @SerializedName("tkPrice")
    @Expose
    private String shareGains;

    public String getShareGains() {
        return shareGains;
    }

    public void setShareGains(String shareGains) {
        this.shareGains = shareGains;
    }

    /**
     * Counts default to 0 when the JSON lacks the key, so a missing total reads the same as a real
     * zero.
     */
    @SerializedName("total")
    @Expose
    private int total;

    /**
     * The nested Image travels with the item; Java serialization of a CouponItem fails if a
     * non-null Image is not itself Serializable.
     */
    @SerializedName("image")
    @Expose
    private Image image;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("source")
    @Expose
    private String source;
    /**
     * Stays null rather than an empty list when the key is absent, so callers iterating getTags
     * must handle null.
     */
    @SerializedName("tags")
    @Expose
    private List<String> tags;

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    private String strTime;

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A long, so a numeric JSON value beyond int range still fits; it is kept apart from the
     * String time field and from strTime.
     */
    @SerializedName("publishTime")
    @Expose
    private long publishTime;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    /**
     * Named to match the JSON key; its accessor pair is isFinished()/setFinished(), the usual
     * boolean bean form, and isBaoyou below follows the same pattern.
     */
    @SerializedName("isFinished")
    @Expose
    private boolean isFinished;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public String getCouponLink() {
        return couponLink;
    }

    public void setCouponLink(String couponLink) {
        this.couponLink = couponLink;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getoPrice() {
        return oPrice;
    }

    public void setoPrice(String oPrice) {
        this.oPrice = oPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Uses its own field order, not declaration order, and leaves out shareGains, image, link and
     * type, so logs built from it never show them. A null String prints as 'null' in quotes, which
     * looks the same as the text "null".
     */
    @Override
    public String toString() {
        return "CouponItem{" +
                "amount='" + amount + '\'' +
                ", id='" + id + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", title='" + title + '\'' +
                ", tips='" + tips + '\'' +
                ", tags=" + tags +
                ", source='" + source + '\'' +
                ", time='" + time + '\'' +
                ", total=" + total +
                ", used=" + used +
                ", oPrice='" + oPrice + '\'' +
                ", price='" + price + '\'' +
                ", expire='" + expire + '\'' +
                ", couponPrice='" + couponPrice + '\'' +
                ", couponLink='" + couponLink + '\'' +
                ", pid='" + pid + '\'' +
                ", surplus=" + surplus +
                ", isFinished=" + isFinished +
                ", publishTime=" + publishTime +
                ", isBaoyou=" + isBaoyou +
                ", strTime='" + strTime + '\'' +
                '}';
    }

    @SerializedName("surplus")
    @Expose
    private int surplus;

    @Expose
    @SerializedName("pid")
    private String pid;

    @SerializedName("isBaoyou")
    @Expose
    private boolean isBaoyou;

    public boolean isBaoyou() {
        return isBaoyou;
    }

    public void setBaoyou(boolean baoyou) {
        isBaoyou = baoyou;
    }

    @SerializedName("tips")
    @Expose
    private String tips;

    @SerializedName("used")
    @Expose
    private int used;
    @SerializedName("couponLink")
    @Expose
    private String couponLink;
    @SerializedName("couponPrice")
    @Expose
    private String couponPrice;
    @SerializedName("coverImage")
    @Expose
    private String coverImage;
    @SerializedName("expire")
    @Expose
    private String expire;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("oPrice")
    @Expose
    private String oPrice;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("title")
    @Expose
    private String title;

}
