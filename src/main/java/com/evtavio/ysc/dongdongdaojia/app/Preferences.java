/*
 * Keeps app settings, location, login data and feature switches in one private SharedPreferences
 * file, through static getter and setter pairs keyed by the public string constants. init must run
 * before any other method, because every method uses the static prefs field, which stays null
 * until then. Setters pass through put, which chooses the typed editor call from the value's
 * runtime class and commits each write on its own; getters read back with fixed defaults. Update
 * details and member details are Java-serialized, Base64-encoded and stored as strings, and the
 * getters reverse those steps.
 */
package com.evtavio.ysc.dongdongdaojia.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.evtavio.ysc.dongdongdaojia.entities.AppInformationVo;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Preferences {
    public static final String PREF_STORE_BASEINFO = "store_baseInfo";
    public static final String PREF_HOME_STATUS = "home_status";
    public static final String PREF_lOCATION_ADDRESS = "location_address";
    public static final String PREF_lOCATION_PROVINCE = "location_province";
    public static final String PREF_LOCATION_CITY = "location_city";
    public static final String PREF_LOCATION_LAT = "location_lat";
    public static final String PREF_LOCATION_LONG = "location_long";
    public static final String PREF_ACCOUNT_NAME = "account_name";
    public static final String IS_SUPPORT_MQ_SERVICE = "IS_SUPPORT_MQ_SERVICE";

    public static final String IS_SUPPORT_PHONEREG_SERVICE = "IS_SUPPORT_PHONEREG_SERVICE";
    public static final String IS_SUPPORT_EMAILREG_SERVICE = "IS_SUPPORT_EMAILREG_SERVICE";
    public static final String IS_SUPPORT_EMAILREG_CHECK_SERVICE = "IS_SUPPORT_EMAILREG_CHECK_SERVICE";
    public static final String REG_EXT_INFO_SERVICE = "REG_EXT_INFO_SERVICE";

    public static final String PREF_ACCESS_TOKEN = "access_token";
    public static final String PREF_QQ_LOGIN_JSON = "qq_login_json";
    public static final String PREF_CERT_CODE = "certification_code";
    public static final String PREF_CERT_COUNT = "cert_count";
    public static final String PREF_ENV_VALUE = "env";
    public static final String PREF_FIRST_RUN = "run";
    public static final String PREF_LAST_UPDATE_TIME = "last_update_time";
    public static final String PREF_LAST_VERSION_DIALOG = "last_version_dialog";
    public static final String PREF_MASK_SHOW = "mask_show";
    public static final String PREF_NEW_CONTENT_UPDATED_AT= "newContentUpdatedAt";
    public static final String PREF_SPLASH_IMAGE = "splash_img";
    public static final String PREF_UPDATE_PARAM = "new_version";
    public static final String PREF_MEMBERINFO = "memberinfo";
    public static final String IS_OPEN_SUPPLIER= "IS_OPEN_SUPPLIER";

    public static final String HOME_TOPIC_VERSION = "HomeTopicVersion";
    public static final String APP_CATEGORY_TEMPLATE_STATUS = "AppCategoryTemplateStatus";

    public static final String IS_OPEN_APP_PROMOTE_COUPONS = "IsOpenAppPromoteCoupons";
    /**
     * 优惠券金额(APP推广优惠券)
     */
    public static final String APP_PROMOTE_COUPONS_AMOUNT = "AppPromoteCouponsAmount";
    /**
     * 是否开启多店铺
     */
    public static final String IS_OPEN_MULTI_STORE = "IsOpenMultStore";
    /**
     * 是否开店返利
     */
    public static final String IS_OPEN_REFERRAL = "IsOpenReferral";

    /**
     * Single handle shared by every getter and setter; it is assigned only in init.
     */
    private static SharedPreferences prefs;

    public static void init(Application app) {
        // Opens the file "my_pref" in MODE_PRIVATE, so other apps cannot read it and repeated
        // calls return the same file.
        prefs = app.getSharedPreferences("my_pref", Context.MODE_PRIVATE);
    }

    public static void setStoreBaseInfo(String baseInfo) {
        put(PREF_STORE_BASEINFO, baseInfo);
    }

    public static String getStoreBaseInfo() {
        return prefs.getString(PREF_STORE_BASEINFO, "");
    }

    public static void setHomeStatus(String status) {
        put(PREF_HOME_STATUS, status);
    }

    public static String getHomeStatus() {
        return prefs.getString(PREF_HOME_STATUS, "");
    }

    public static void setLocationAddress(String address) {
        put(PREF_lOCATION_ADDRESS, address);
    }

    public static String getLocationAddress() {
        return prefs.getString(PREF_lOCATION_ADDRESS, "");
    }

    public static void setLocationProvince(String province) {
        put(PREF_lOCATION_PROVINCE, province);
    }

    public static String getLocationProvince() {
        return prefs.getString(PREF_lOCATION_PROVINCE, "");
    }


    public static void setLocationCity(String city) {
        put(PREF_LOCATION_CITY, city);
    }

    public static String getLocationCity() {
        return prefs.getString(PREF_LOCATION_CITY, "");
    }


    public static void setLocationLat(String latitude) {
        put(PREF_LOCATION_LAT, latitude);
    }
    /**
     * Removes all five location keys in one editor and commits once, so afterwards each location
     * getter returns its "" default. It bypasses put because put writes a single key.
     */
    public static void clearLocation(){
        prefs.edit().remove(PREF_lOCATION_ADDRESS).remove(PREF_lOCATION_PROVINCE).remove(PREF_LOCATION_CITY)
    .remove(PREF_LOCATION_LAT).remove(PREF_LOCATION_LONG).commit();
    }
    public static String getLocationLat() {
        return prefs.getString(PREF_LOCATION_LAT, "");
    }


    public static void setLocationLong(String longitude) {
        put(PREF_LOCATION_LONG, longitude);
    }
    public static String getLocationLong() {
        return prefs.getString(PREF_LOCATION_LONG, "");
    }



    public static void setAccountName(String name) {
        put(PREF_ACCOUNT_NAME, name);
    }
    public static String getAccountName() {
        return prefs.getString(PREF_ACCOUNT_NAME, "");
    }


    /**
     * Returns false until setIsSupportMqService has stored a value.
     */
    public static boolean isSupportMQServcie(){
        return prefs.getBoolean(IS_SUPPORT_MQ_SERVICE, false);
    }

    public static String getIsSuportPhoneRegister() {
        return prefs.getString(IS_SUPPORT_PHONEREG_SERVICE, "");
    }

    public static String getIsSuportEmailRegister() {
        return prefs.getString(IS_SUPPORT_EMAILREG_SERVICE, "");
    }

    public static  String getIsValidEmail() {
        return prefs.getString(IS_SUPPORT_EMAILREG_CHECK_SERVICE, "");
    }
    public static  String getRegisterExtendInfo() {
        return prefs.getString(REG_EXT_INFO_SERVICE, "");
    }

    public static void setIsSuportPhoneRegister(String isSupport){
        put(IS_SUPPORT_PHONEREG_SERVICE, isSupport);
    }

    public static void setIsSuportEmailRegister(String isSupport){
        put(IS_SUPPORT_EMAILREG_SERVICE, isSupport);
    }

    public static void setIsValidEmail(String isSupport){
        put(IS_SUPPORT_EMAILREG_CHECK_SERVICE, isSupport);
    }

    public static void setRegisterExtendInfo(String ExtendInfo){
        put(REG_EXT_INFO_SERVICE, ExtendInfo);
    }

    public static void setIsSupportMqService(boolean isSupport){
        put(IS_SUPPORT_MQ_SERVICE, isSupport);
    }

    public static void setIsOpenSupplier(boolean isSupport){
        put(IS_OPEN_SUPPLIER, isSupport);
    }

    public static boolean getIsOpenSupplier(){
        return  prefs.getBoolean(IS_OPEN_SUPPLIER, false);
    }


    public static void setAccessToken(String token) {
        put(PREF_ACCESS_TOKEN, token);
    }

    public static String getAccessToken() {
        return prefs.getString(PREF_ACCESS_TOKEN, "");
    }

    public static void setCertCode(String token) {
        put(PREF_CERT_CODE, token);
    }

    public static String getCertCode() {
        return prefs.getString(PREF_CERT_CODE, "");
    }

    public static void setEnv(String env) {
        put(PREF_ENV_VALUE, env);
    }

    public static String getEnv() {
        // Falls back to "PROD" when no environment has been stored.
        return prefs.getString(PREF_ENV_VALUE, "PROD");
    }

    public static void setFirstRun(boolean v) {
        put(PREF_FIRST_RUN, v);
    }

    public static boolean getFirstRun() {
        // Returns true until setFirstRun(false) is saved, so a fresh install counts as a first
        // run.
        return prefs.getBoolean(PREF_FIRST_RUN, true);
    }

    public static void setLastUpdateTime(long t) {
        // The long argument is boxed to Long, so put takes its putLong branch; getLastUpdateTime
        // reads it back with getLong and default 0.
        put(PREF_LAST_UPDATE_TIME, t);
    }

    public static long getLastUpdateTime() {
        return prefs.getLong(PREF_LAST_UPDATE_TIME, 0);
    }

    public static void setLastVersionDialog(long t) {
        put(PREF_LAST_VERSION_DIALOG, t);
    }

    public static long getLastVersionDialog() {
        return prefs.getLong(PREF_LAST_VERSION_DIALOG, 0);
    }

    public static void setMaskPageStatus(long v) {
        put(PREF_MASK_SHOW, v);
    }

    public static long getMaskPageStatus() {
        return prefs.getLong(PREF_MASK_SHOW, 0);
    }
    public static void setNewContentUpdatedAt(String time){
        put(PREF_NEW_CONTENT_UPDATED_AT, time);
    }
    public static String getNewContentUpdatedAt(){
        // The default is the string "0" rather than "", so callers get a numeric-looking value
        // before anything is stored.
        return prefs.getString(PREF_NEW_CONTENT_UPDATED_AT, "0");
    }
    public static String getQqLoginJson() {
        return prefs.getString(PREF_QQ_LOGIN_JSON, "");
    }
    public static void setQqLoginJson(String qqjson) {
        put(PREF_QQ_LOGIN_JSON, qqjson);
    }
    public static void setSplashImage(String image) {
        put(PREF_SPLASH_IMAGE, image);
    }

    public static String getSplashImage() {
        return prefs.getString(PREF_SPLASH_IMAGE, "");
    }
    public static void setCertCount(int count) {
        // The int is boxed to Integer and stored with putInt; reading the same key with getLong or
        // getString would not match that stored type.
        put(PREF_CERT_COUNT, count);
    }

    public static int getCertCount() {
        return prefs.getInt(PREF_CERT_COUNT, 0);
    }
    public static void setUpdateParam(AppInformationVo v) {
        // Only IOException is caught; if serialization fails, for example because a field is not
        // Serializable, put is never reached and the previously stored value stays in place.
        try {
            if (v!=null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(v);
                // Base64.DEFAULT inserts line breaks into long output; the decode in
                // getUpdateParam uses the same flag, so the breaks are accepted.
                String updateBase64 = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)) ;
                put(PREF_UPDATE_PARAM, updateBase64);
            }
            else
            {
                // A null argument stores "" rather than removing the key; getUpdateParam treats ""
                // as absent and returns null.
                put(PREF_UPDATE_PARAM, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is missing, when "" is stored, or when decoding, deserializing or
     * the cast throws, for example after the stored class has changed shape. All of these are
     * caught by the broad Exception handler.
     */
    public static AppInformationVo getUpdateParam() {
        String updateBase64 =prefs.getString(PREF_UPDATE_PARAM, "");
        AppInformationVo app = null;
        try {
            // Skips decoding for the empty marker, since an empty byte array has no stream header
            // and would throw.
            if(!updateBase64.equals("")) {
                byte[] base64Bytes = Base64.decode(updateBase64, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                app = (AppInformationVo) ois.readObject();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  app;
    }
    /**
     * Uses the same serialize-then-Base64 steps as setUpdateParam, so a null user stores "" and a
     * failed write leaves the old entry untouched.
     */
    public static void setMemberinfo(UserInfoVo user) {
        try {
            if (user!=null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(user);
                String memberBase64 = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)) ;
                put(PREF_MEMBERINFO, memberBase64);
            }
            else
            {
                put(PREF_MEMBERINFO, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors getUpdateParam: a missing or "" entry, or any exception while decoding or casting,
     * yields null, so callers must check before use.
     */
    public static UserInfoVo getMemberinfo() {
        String memberBase64 =prefs.getString(PREF_MEMBERINFO, "");
        UserInfoVo user = null;
        try {
            if(!memberBase64.equals("")) {
                byte[] base64Bytes = Base64.decode(memberBase64, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                user = (UserInfoVo) ois.readObject();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  user;
    }

    public static String getHomeTopicVersion() {
        return prefs.getString(HOME_TOPIC_VERSION, "");
    }

    public static void setHomeTopicVersion(String homeTopicVersion) {
        // A null is skipped because put calls getClass() on its value and would throw
        // NullPointerException; the earlier version stays stored.
        if (homeTopicVersion != null) {
            put(HOME_TOPIC_VERSION, homeTopicVersion);
        }
    }

    public static void setAppCategoryTemplateStatus(int appCategoryTemplateStatus) {
        put(APP_CATEGORY_TEMPLATE_STATUS, appCategoryTemplateStatus);
    }

    public static int getAppCategoryTemplateStatus() {
        return prefs.getInt(APP_CATEGORY_TEMPLATE_STATUS, 0);
    }

    public static boolean getIsOpenAppPromoteCoupons() {
        return prefs.getBoolean(IS_OPEN_APP_PROMOTE_COUPONS, false);
    }

    public static void setIsOpenAppPromoteCoupons(boolean isOpenAppPromoteCoupons) {
        put(IS_OPEN_APP_PROMOTE_COUPONS, isOpenAppPromoteCoupons);
    }

    /**
     * The value is stored as a float and widened on return, so 9.9f comes back as
     * 9.899999618530273 rather than exactly 9.9.
     */
    public static double getAppPromoteCouponsAmount() {
        return prefs.getFloat(APP_PROMOTE_COUPONS_AMOUNT, 0.0f);
    }

    /**
     * Takes a float because put has a Float branch; a Double passed to put would match no branch.
     */
    public static void setAppPromoteCouponsAmount(float AppPromoteCouponsAmount) {
        put(APP_PROMOTE_COUPONS_AMOUNT, AppPromoteCouponsAmount);
    }

    public static boolean getIsOpenMultStore() {
        return prefs.getBoolean(IS_OPEN_MULTI_STORE, false);
    }

    public static void setIsOpenMultStore(boolean isOpenMultStore) {
        put(IS_OPEN_MULTI_STORE, isOpenMultStore);
    }
    
    public static boolean getIsOpenReferral() {
        return prefs.getBoolean(IS_OPEN_REFERRAL, false);
    }

    public static void setIsOpenReferral(boolean IsOpenReferral) {
        put(IS_OPEN_REFERRAL, IsOpenReferral);
    }

    /**
     * Writes one key through a fresh editor; the annotation suppresses the lint warning about
     * edits that are never committed, although commit is in fact called below.
     */
    @SuppressLint("CommitPrefEdits")
    private static void put(String name, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Uses exact class comparison on the boxed value, so only Boolean, String, Integer, Float
        // and Long are written. Any other type, such as Double, matches no branch, and the commit
        // then changes nothing. A null value throws NullPointerException at this first getClass()
        // call.
        if (value.getClass() == Boolean.class)
            editor.putBoolean(name, (Boolean)value);
        if (value.getClass() == String.class)
            editor.putString(name, (String)value);
        if (value.getClass() == Integer.class)
            editor.putInt(name, (Integer)value);
        if (value.getClass() == Float.class)
            editor.putFloat(name, (Float)value);
        if (value.getClass() == Long.class)
            editor.putLong(name, (Long)value);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        editor.commit();
    }

}
