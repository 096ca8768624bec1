/*
 * Holds one user's profile as a serializable bean: identifiers and names, photo and avatar fields,
 * social counters, food-related self-description, hometown and current location each split into
 * province and city, flags such as followed, is_lz and if_v, and bound third-party accounts. Most
 * scalar values are Strings, counts included. Every field is public, but getter and setter pairs
 * exist only for the fields from user_id through profession, so the later fields are read and
 * written directly. copy() gives a new top-level object that still shares both list fields, and
 * toString() prints only the earlier fields.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {

    public String user_id;

    public String user_name;

    public String password;

    public String nick_name;

    public String photo;

    public String photo_40;

    /**
     * Counts such as clicks, follower_num, following_num and cook_num are text, so arithmetic
     * needs parsing and must handle null or non-numeric values; e.g. raising follower_num from
     * "12" means parsing it to 12, adding 1 and storing "13".
     */
    public String clicks;

    public String follower_num;// 粉丝数

    public String following_num;// 关注数

    public String cook_num;// 做过数

    public String email;

    public String appellation;// 美食称呼

    public String tizhis;// 体质

    /**
     * Stores the caller's list itself; setMeishi_property and copy() both share the reference
     * rather than copying elements.
     */
    public List<String> meishi_property;// 美食属性

    public String sex;// 性别

    public String birthday;// 生日

    /**
     * Province (_p) and city are separate fields with separate setters, so changing hometown_p
     * leaves hometown as it was; the same holds for location_p and location.
     */
    public String hometown_p;// 家乡-省

    public String hometown;// 家乡-市

    public String location_p;// 所在地-省

    public String location;// 所在地-市

    public String profession;// 职业

    public String avatar;

    public String attributeid;
    public int followed;
    public int is_lz;
    public String signature;
    public String if_v;
    /**
     * Like meishi_property, this list is shared by reference with any copy(); serializing a
     * UserInfo writes this list and its elements as well.
     */
    public List<BindingUserInfo> bindingItems;

    /**
     * Assigns every declared field one by one. Strings are immutable, so sharing them is harmless,
     * but meishi_property and bindingItems end up pointing at the same lists as the original:
     * mutating either list through the copy changes the original too, so assign a new list when
     * the copy must differ. A field added to the class stays null or 0 in the copy until a line is
     * added here.
     */
    public UserInfo copy(){
        UserInfo copyInfo = new UserInfo();
        copyInfo.user_id = this.user_id;
        copyInfo.user_name = this.user_name;
        copyInfo.password = this.password;
        copyInfo.nick_name = this.nick_name;
        copyInfo.photo = this.photo;
        copyInfo.photo_40 = this.photo_40;
        copyInfo.clicks = this.clicks;
        copyInfo.follower_num = this.follower_num;
        copyInfo.following_num = this.following_num;
        copyInfo.cook_num = this.cook_num;
        copyInfo.email = this.email;
        copyInfo.appellation = this.appellation;
        copyInfo.tizhis = this.tizhis;
        copyInfo.meishi_property = this.meishi_property;
        copyInfo.sex = this.sex;
        copyInfo.birthday = this.birthday;
        copyInfo.hometown_p = this.hometown_p;
        copyInfo.hometown = this.hometown;
        copyInfo.location_p = this.location_p;
        copyInfo.location = this.location;
        copyInfo.profession = this.profession;
        copyInfo.avatar = this.avatar;
        copyInfo.attributeid = this.attributeid;
        copyInfo.followed = this.followed;
        copyInfo.is_lz = this.is_lz;
        copyInfo.signature = this.signature;
        copyInfo.if_v = this.if_v;
        copyInfo.bindingItems = this.bindingItems;
        return copyInfo;
    }

    /**
     * Accessors are plain field reads and writes with no validation; null goes in and comes out
     * unchanged.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto_40() {
        return photo_40;
    }

    public void setPhoto_40(String photo_40) {
        this.photo_40 = photo_40;
    }

    public String getClicks() {
        return clicks;
    }

    public void setClicks(String clicks) {
        this.clicks = clicks;
    }

    public String getFollower_num() {
        return follower_num;
    }

    public void setFollower_num(String follower_num) {
        this.follower_num = follower_num;
    }

    public String getFollowing_num() {
        return following_num;
    }

    public void setFollowing_num(String following_num) {
        this.following_num = following_num;
    }

    public String getCook_num() {
        return cook_num;
    }

    public void setCook_num(String cook_num) {
        this.cook_num = cook_num;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAppellation() {
        return appellation;
    }

    public void setAppellation(String appellation) {
        this.appellation = appellation;
    }

    public String getTizhis() {
        return tizhis;
    }

    public void setTizhis(String tizhis) {
        this.tizhis = tizhis;
    }

    public List<String> getMeishi_property() {
        return meishi_property;
    }

    public void setMeishi_property(List<String> meishi_property) {
        this.meishi_property = meishi_property;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHometown_p() {
        return hometown_p;
    }

    public void setHometown_p(String hometown_p) {
        this.hometown_p = hometown_p;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getLocation_p() {
        return location_p;
    }

    public void setLocation_p(String location_p) {
        this.location_p = location_p;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * Prints user_id through profession in declaration order, password included; avatar,
     * attributeid, followed, is_lz, signature, if_v and bindingItems are left out.
     */
    @Override
    public String toString() {
        return "UserInfo [user_id=" + user_id + ", user_name=" + user_name + ", password=" + password + ", nick_name="
                + nick_name + ", photo=" + photo + ", photo_40=" + photo_40 + ", clicks=" + clicks + ", follower_num="
                + follower_num + ", following_num=" + following_num + ", cook_num=" + cook_num + ", email=" + email
                + ", appellation=" + appellation + ", tizhis=" + tizhis + ", meishi_property=" + meishi_property
                + ", sex=" + sex + ", birthday=" + birthday + ", hometown_p=" + hometown_p + ", hometown=" + hometown
                + ", location_p=" + location_p + ", location=" + location + ", profession=" + profession + "]";
    }


}
