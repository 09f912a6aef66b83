/*
 * Turns the server's JSON replies into entity objects by reflection. Every public parser goes
 * through result(), which throws HiDataException for an ErrorResponse or unparsable text and
 * otherwise hands back the Result value. item(), object(), list() and page() then pick from that
 * value, and value() converts each JSON value to its target type, recursing through fill() for
 * nested entities and through list() for List fields. Most entry points differ only in the entity
 * class they name. getOrderList builds its rows by hand, and getSubCategories and
 * getProductCoupons read a bare JSON array with no envelope.
 */
package com.evtavio.ysc.dongdongdaojia.data;

import com.evtavio.ysc.dongdongdaojia.entities.AddressModel;
import com.evtavio.ysc.dongdongdaojia.entities.AppHomeTopic;
import com.evtavio.ysc.dongdongdaojia.entities.AppInformationVo;
import com.evtavio.ysc.dongdongdaojia.entities.BalanceVo;
import com.evtavio.ysc.dongdongdaojia.entities.CategoryVo;
import com.evtavio.ysc.dongdongdaojia.entities.CertVo;
import com.evtavio.ysc.dongdongdaojia.entities.ConsultationVo;
import com.evtavio.ysc.dongdongdaojia.entities.CouponVo;
import com.evtavio.ysc.dongdongdaojia.entities.FavoriteVo;
import com.evtavio.ysc.dongdongdaojia.entities.GroupDetailVo;
import com.evtavio.ysc.dongdongdaojia.entities.GroupProductList;
import com.evtavio.ysc.dongdongdaojia.entities.HomeStatusModel;
import com.evtavio.ysc.dongdongdaojia.entities.ImprestVo;
import com.evtavio.ysc.dongdongdaojia.entities.ListResultVo;
import com.evtavio.ysc.dongdongdaojia.entities.LotteryVo;
import com.evtavio.ysc.dongdongdaojia.entities.MyGroupListVo;
import com.evtavio.ysc.dongdongdaojia.entities.NearAddressModel;
import com.evtavio.ysc.dongdongdaojia.entities.OperationResultVo;
import com.evtavio.ysc.dongdongdaojia.entities.OrderVo;
import com.evtavio.ysc.dongdongdaojia.entities.PointVo;
import com.evtavio.ysc.dongdongdaojia.entities.ProductDetailVo;
import com.evtavio.ysc.dongdongdaojia.entities.ProductVo;
import com.evtavio.ysc.dongdongdaojia.entities.RegionModel;
import com.evtavio.ysc.dongdongdaojia.entities.RegisterOptVo;
import com.evtavio.ysc.dongdongdaojia.entities.SignInVo;
import com.evtavio.ysc.dongdongdaojia.entities.StoreFloorModel;
import com.evtavio.ysc.dongdongdaojia.entities.StoreModel;
import com.evtavio.ysc.dongdongdaojia.entities.StoreTagModel;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoExtraVo;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器返回的数据：成功为 {"Result": ...}，失败为 {"ErrorResponse":{"ErrorCode":n,"Message":"..."}}。
 * 实体按公有字段名从JSON对象中填充。
 */
public class DataParser {

    /** 取出Result的内容，服务器错误转为HiDataException */
    private static Object result(String content) throws HiDataException {
        // ErrorResponse is checked before Result, so a reply carrying both is treated as an error;
        // an error without ErrorCode gets ERROR_RESULT_UNKNOW.
        try {
            JSONObject json = new JSONObject(content);
            JSONObject error = json.optJSONObject("ErrorResponse");
            if (error != null) {
                throw new HiDataException(error.optInt("ErrorCode", HiDataException.ERROR_RESULT_UNKNOW), error.optString("Message"));
            }
            // opt gives null when Result is absent, and callers pass that null on; value() turns
            // it into null rather than throwing.
            return json.opt("Result");
        } catch (JSONException e) {
            // Text that is not a JSON object is reported here the same way as a server error, with
            // the JSON parser's message.
            throw new HiDataException(HiDataException.ERROR_RESULT_UNKNOW, e.getMessage());
        }
    }

    /** Result对象中的一项 */
    private static Object item(String content, String key) throws HiDataException {
        // Expects Result to be a JSON object; an absent key gives null, which callers then convert
        // with value().
        return ((JSONObject) result(content)).opt(key);
    }

    /**
     * The Result value becomes one entity of class c, or null when Result is missing.
     */
    private static <T> T object(String content, Class<T> c) throws HiDataException {
        return c.cast(value(result(content), c));
    }

    private static <T> List<T> list(Object array, Class<T> c) {
        List<T> list = new ArrayList<T>();
        // array must be a JSONArray; each element is converted by value() in order, so a null
        // element stays a null entry and each object element becomes a new instance of c.
        JSONArray jsonArray = (JSONArray) array;
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(c.cast(value(jsonArray.opt(i), c)));
        }
        return list;
    }

    /** {"TotalCount":n,"Data":[...]} */
    private static <T> ListResultVo<T> page(String content, Class<T> c) throws HiDataException {
        JSONObject resultJson = (JSONObject) result(content);
        ListResultVo<T> vo = new ListResultVo<T>();
        // TotalCount is the server's count over all pages and defaults to 0 when absent, while
        // CurrentCount is only this page's size, e.g. TotalCount 25 with 10 items in Data.
        vo.TotalCount = resultJson.optInt("TotalCount");
        vo.Data = list(resultJson.opt("Data"), c);
        vo.CurrentCount = vo.Data.size();
        return vo;
    }

    /** 把JSON值转换为字段类型：字符串、数字、布尔、List<T>、实体 */
    private static Object value(Object v, Type type) {
        // A missing key and an explicit JSON null both give null here, before any type check.
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        // For a generic field type such as List<ProductVo>, the raw class List picks the branch
        // and the type argument is kept for the element class.
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // Any JSON value is accepted as a String: the number 12 becomes "12".
        if (c == String.class) return v.toString();
        // A string counts as true only if it reads "true" ignoring case, so "1" or "yes" give
        // false.
        if (c == boolean.class || c == Boolean.class) return v instanceof Boolean ? v : Boolean.parseBoolean(v.toString());
        // Numbers may arrive as JSON numbers or as text; text is trimmed, parsed as a double, then
        // narrowed, e.g. " 12.7 " gives int 12.
        if (c == int.class || c == Integer.class) return number(v).intValue();
        if (c == long.class || c == Long.class) return number(v).longValue();
        if (c == double.class || c == Double.class) return number(v).doubleValue();
        if (c == float.class || c == Float.class) return number(v).floatValue();
        // A List field must be declared with its element type, e.g. List<CouponVo>, since the
        // first type argument names the class of each element.
        if (List.class.isAssignableFrom(c)) {
            return list(v, (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0]);
        }
        // Anything else is treated as an entity: it needs a public no-argument constructor, and
        // its JSON value must be an object whose keys are copied in by fill().
        Object entity;
        try {
            entity = c.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // Reflection failures are wrapped unchecked, so they do not arrive as HiDataException.
            throw new RuntimeException(e);
        }
        return fill(entity, (JSONObject) v);
    }

    private static Number number(Object v) {
        // Text that is not a number throws NumberFormatException.
        return v instanceof Number ? (Number) v : Double.valueOf(v.toString().trim());
    }

    /** 用JSON对象中同名的键填充实体的公有字段 */
    private static <T> T fill(T entity, JSONObject json) {
        try {
            // getFields lists public fields, inherited ones included, so private fields are never
            // filled.
            for (Field f : entity.getClass().getFields()) {
                // isNull is true for a key that is absent or JSON null, so such fields keep the
                // value the entity already holds; getOrderList relies on this when it fills one
                // row from two objects.
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !json.isNull(f.getName())) {
                    f.set(entity, value(json.opt(f.getName()), f.getGenericType()));
                }
            }
            return entity;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** 把为null的字符串字段设为""（这些值会存入Preferences） */
    private static <T> T noNullStrings(T entity) {
        try {
            for (Field f : entity.getClass().getFields()) {
                // Only public instance String fields are touched; fields of other types keep null.
                if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers()) && f.get(entity) == null) {
                    f.set(entity, "");
                }
            }
            return entity;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- getDefaultData ----

    public static int AppCategoryTemplateStatus(String content) throws HiDataException {
        // These getters read single values from the default-data reply through item(); primitive
        // results are unboxed from what value() returns.
        return (Integer) value(item(content, "AppCategoryTemplateStatus"), int.class);
    }

    public static boolean isSupportMQService(String content) throws HiDataException {
        return (Boolean) value(item(content, "IsSupportMQService"), boolean.class);
    }

    public static boolean IsOpenSupplier(String content) throws HiDataException {
        return (Boolean) value(item(content, "IsOpenSupplier"), boolean.class);
    }

    public static boolean IsOpenAppPromoteCoupons(String content) throws HiDataException {
        return (Boolean) value(item(content, "IsOpenAppPromoteCoupons"), boolean.class);
    }

    public static double AppPromoteCouponsAmount(String content) throws HiDataException {
        return (Double) value(item(content, "AppPromoteCouponsAmount"), double.class);
    }

    public static boolean IsOpenMultiStore(String content) throws HiDataException {
        return (Boolean) value(item(content, "IsOpenMultiStore"), boolean.class);
    }

    public static boolean IsOpenReferral(String content) throws HiDataException {
        return (Boolean) value(item(content, "IsOpenReferral"), boolean.class);
    }

    public static RegisterOptVo getRegisterOpt(String content) throws HiDataException {
        // Fills a new RegisterOptVo straight from the nested RegisterOpt object rather than
        // through value().
        return noNullStrings(fill(new RegisterOptVo(), (JSONObject) item(content, "RegisterOpt")));
    }

    public static List<ProductVo> getHomeItems(String content) throws HiDataException {
        // HomeItems must be a JSON array inside Result.
        return list(item(content, "HomeItems"), ProductVo.class);
    }

    public static String getHomeTopicVersion(String content) throws HiDataException {
        return (String) value(item(content, "HomeTopicVersion"), String.class);
    }

    public static String getHomeTopicPath(String content) throws HiDataException {
        return (String) value(item(content, "HomeTopicPath"), String.class);
    }

    // ---- home and stores ----

    public static HomeStatusModel getHomeStatus(String content) throws HiDataException {
        return noNullStrings(object(content, HomeStatusModel.class));
    }

    public static List<AppHomeTopic> getAppHomeTopic(String content) throws HiDataException {
        // Here and in most list getters below, Result itself must be the JSON array.
        return list(result(content), AppHomeTopic.class);
    }

    public static SignInVo getHomeSignIn(String content) throws HiDataException {
        return object(content, SignInVo.class);
    }

    public static List<AppHomeTopic.UrlModel> getHomeBanners(String content) throws HiDataException {
        return list(result(content), AppHomeTopic.UrlModel.class);
    }

    public static List<StoreTagModel> getStoreListTags(String content) throws HiDataException {
        return list(result(content), StoreTagModel.class);
    }

    public static List<StoreModel> getStoreList(String content) throws HiDataException {
        return list(result(content), StoreModel.class);
    }

    public static StoreModel getStoreDetailBaseInfo(String content) throws HiDataException {
        return object(content, StoreModel.class);
    }

    public static List<StoreFloorModel> getStoreFloorList(String content) throws HiDataException {
        return list(result(content), StoreFloorModel.class);
    }

    // ---- categories and products ----

    public static List<CategoryVo> getCategories(String content) throws HiDataException {
        return list(result(content), CategoryVo.class);
    }

    public static List<CategoryVo> getAllCategories(String content) throws HiDataException {
        return list(result(content), CategoryVo.class);
    }

    /** subCategories字段中的子分类JSON数组（无外层包装） */
    public static List<CategoryVo> getSubCategories(String json) throws HiDataException {
        // The argument is a bare JSON array, not a server reply; null or empty text gives an empty
        // list instead of an error.
        if (json == null || json.length() == 0) {
            return new ArrayList<CategoryVo>();
        }
        try {
            return list(new JSONArray(json), CategoryVo.class);
        } catch (JSONException e) {
            // Malformed array text is reported as HiDataException with the unknown code.
            throw new HiDataException(HiDataException.ERROR_RESULT_UNKNOW, e.getMessage());
        }
    }

    public static ListResultVo<ProductVo> getProducts(String content) throws HiDataException {
        return page(content, ProductVo.class);
    }

    public static ProductDetailVo getProductSkusDetail(String content) throws HiDataException {
        return object(content, ProductDetailVo.class);
    }

    public static ProductDetailVo getProductDetail(String content) throws HiDataException {
        return object(content, ProductDetailVo.class);
    }

    public static ProductDetailVo getStoreProductDetail(String content) throws HiDataException {
        return object(content, ProductDetailVo.class);
    }

    /** 商品的优惠券（ProductDetailVo.CouponContent，JSON数组）；无法解析时为空列表 */
    public static List<CouponVo> getProductCoupons(String content) {
        try {
            // Any failure, including null or malformed text, yields an empty list, so callers
            // never see an exception from this method.
            return list(new JSONArray(content), CouponVo.class);
        } catch (Exception e) {
            return new ArrayList<CouponVo>();
        }
    }

    public static boolean getTakeCouponResult(String content) throws HiDataException {
        // Result itself is the boolean here; the string "true" also counts, per value().
        return (Boolean) value(result(content), boolean.class);
    }

    public static boolean getOperationResult(String content) throws HiDataException {
        return (Boolean) value(result(content), boolean.class);
    }

    public static OperationResultVo getOperationResultVo(String content) throws HiDataException {
        return object(content, OperationResultVo.class);
    }

    public static boolean getConfirmOrderResult(String content) throws HiDataException {
        return (Boolean) value(result(content), boolean.class);
    }

    // ---- cart and orders ----

    /** 购物车；selected为各项的初始选中状态 */
    public static List<CertVo> getCertProducts(String content, boolean selected) throws HiDataException {
        List<CertVo> list = list(result(content), CertVo.class);
        for (CertVo vo : list) {
            // Selected is not read from the reply; every item takes the caller's initial state.
            vo.Selected = selected;
        }
        return list;
    }

    /**
     * 订单列表：每个订单展开为每个商品(LineItems)和赠品(Gifts)一行，订单的字段复制到每一行；
     * 第一行HasHeader，最后一行HasFooter。CurrentCount为订单数。
     */
    public static ListResultVo<OrderVo> getOrderList(String content) throws HiDataException {
        // Example: order A with two LineItems and one Gift, then order B with neither, gives rows
        // A1 (HasHeader), A2, A-gift (isGift, HasFooter) and B (both flags); Data has 4 rows while
        // CurrentCount is 2.
        JSONObject resultJson = (JSONObject) result(content);
        JSONArray orders = resultJson.optJSONArray("Data");
        ListResultVo<OrderVo> vo = new ListResultVo<OrderVo>();
        vo.TotalCount = resultJson.optInt("TotalCount");
        vo.CurrentCount = orders.length();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            // first is the index of this order's first row, used after the loops to mark the
            // header.
            int first = vo.Data.size();
            JSONArray items = order.optJSONArray("LineItems");
            JSONArray gifts = order.optJSONArray("Gifts");
            for (int k = 0; items != null && k < items.length(); k++) {
                // The order's keys are copied first and the item's keys second, so a key present
                // in both takes the item's value.
                vo.Data.add(fill(fill(new OrderVo(), order), items.optJSONObject(k)));
            }
            for (int k = 0; gifts != null && k < gifts.length(); k++) {
                OrderVo row = fill(fill(new OrderVo(), order), gifts.optJSONObject(k));
                row.isGift = true;
                vo.Data.add(row);
            }
            // An order with no items and no gifts still gets one row, so it can carry both header
            // and footer.
            if (vo.Data.size() == first) {
                vo.Data.add(fill(new OrderVo(), order));
            }
            vo.Data.get(first).HasHeader = true;
            vo.Data.get(vo.Data.size() - 1).HasFooter = true;
        }
        return vo;
    }

    public static boolean getCancelOrderResult(String content) throws HiDataException {
        return (Boolean) value(result(content), boolean.class);
    }

    // ---- member ----

    public static UserInfoVo getUserInfo(String content) throws HiDataException {
        return noNullStrings(object(content, UserInfoVo.class));
    }

    public static UserInfoExtraVo getUserInfoExtra(String content) throws HiDataException {
        return object(content, UserInfoExtraVo.class);
    }

    public static boolean getAdvanceOpenResult(String content) throws HiDataException {
        return (Boolean) value(result(content), boolean.class);
    }

    public static BalanceVo getUserBalance(String content) throws HiDataException {
        return object(content, BalanceVo.class);
    }

    public static ListResultVo<ImprestVo> getImprestList(String content) throws HiDataException {
        return page(content, ImprestVo.class);
    }

    /** 积分总数 */
    public static String getPoint(String content) throws HiDataException {
        // Point is returned as text; a JSON number such as 120 becomes "120".
        return (String) value(item(content, "Point"), String.class);
    }

    public static ListResultVo<PointVo> getPoints(String content) throws HiDataException {
        return page(content, PointVo.class);
    }

    public static ListResultVo<FavoriteVo> getFavoriteList(String content) throws HiDataException {
        return page(content, FavoriteVo.class);
    }

    public static boolean getDeleteFavoriteResult(String content) throws HiDataException {
        return (Boolean) value(result(content), boolean.class);
    }

    public static LotteryVo getLotteryResult(String content) throws HiDataException {
        return object(content, LotteryVo.class);
    }

    // ---- addresses and regions ----

    public static List<AddressModel> getAddressList(String content) throws HiDataException {
        return list(result(content), AddressModel.class);
    }

    public static List<NearAddressModel> getNearAddressList(String content) throws HiDataException {
        return list(result(content), NearAddressModel.class);
    }

    public static List<RegionModel> getRegionList(String content) throws HiDataException {
        return list(result(content), RegionModel.class);
    }

    /** 地区列表中的名称 */
    public static List<String> getCityList(String content) throws HiDataException {
        List<String> names = new ArrayList<String>();
        for (RegionModel region : getRegionList(content)) {
            // Names keep the order of the region list.
            names.add(region.RegionName);
        }
        return names;
    }

    // ---- app version, group buys, consultations ----

    public static AppInformationVo getAppInformation(String content) throws HiDataException {
        return object(content, AppInformationVo.class);
    }

    public static ListResultVo<GroupProductList> getGroupProductList(String content) throws HiDataException {
        return page(content, GroupProductList.class);
    }

    public static GroupDetailVo getGroupDetail(String content) throws HiDataException {
        return object(content, GroupDetailVo.class);
    }

    public static MyGroupListVo getMyGroupList(String content) throws HiDataException {
        return object(content, MyGroupListVo.class);
    }

    public static List<ConsultationVo> getConsultationList(String content) throws HiDataException {
        return list(result(content), ConsultationVo.class);
    }
}
