/*
 * Bottom-sheet screen where the user picks attribute values and a quantity for a group-buy
 * product, then returns the SKU id, the chosen text, the amount and the purchase type to the
 * caller. initData parses the product, builds one GroupProductStandard per attribute, and disables
 * values that no SKU in stock contains. Every selection change then runs update, which resolves
 * the SKU, price, stock cap and selected text. Type 2 takes SKU price and stock from the activity
 * fields; any other type uses the normal ones.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.GroupAttributeValueVo;
import com.evtavio.ysc.dongdongdaojia.entities.GroupProductInfoVo;
import com.evtavio.ysc.dongdongdaojia.entities.GroupSkuItemVo;
import com.evtavio.ysc.dongdongdaojia.entities.GroupSkus;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivity;
import com.evtavio.ysc.dongdongdaojia.widgets.product.GroupProductStandard;
import com.evtavio.ysc.dongdongdaojia.widgets.product.OnStandardValueChangedEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 拼团商品规格与数量选择，结果返回给拼团商品详情
 */
public class GroupProductStanderActivity extends BaseActivity {
    public static final String INTENT_PARAM_CONTENT = "product_content"; //拼团商品内容
    public static final String INTENT_PARAM_SKU_ID = "params_sku_id";  //规格ID
    public static final String INTENT_PARAM_SKU_TEXT = "params_sku_text";//规格文字
    public static final String INTENT_PARAM_STOCK = "params_stock"; //购买数量
    public static final String INTENT_PARAM_STOCK_GROUP = "params_stock_group"; //拼团库存
    public static final String INTENT_PARAM_TYPE = "open_type"; //1单独购买，2拼团购买

    private GroupProductInfoVo product;
    private final List<GroupProductStandard> standardViews = new ArrayList<>();
    private EditText stockEditText;
    private int type;
    /**
     * The quantity cap, recomputed by update. setAmount clamps to it, and submit rejects amounts
     * above it.
     */
    private int maxStock;
    /**
     * Null until every attribute has a value and some SKU contains all of them.
     */
    private GroupSkus selectedSku;
    private String selectedText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_product_stander);
        // Makes the window full width and anchors it to the bottom edge.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reduceStockButton:
                // Both buttons go through setAmount, which clamps the count to the range
                // 1..maxStock.
                setAmount(getAmount() - 1);
                break;
            case R.id.raiseStockButton:
                setAmount(getAmount() + 1);
                break;
            case R.id.submitTextView:
                submit();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.reduceStockButton).setOnClickListener(this);
        findViewById(R.id.raiseStockButton).setOnClickListener(this);
        findViewById(R.id.submitTextView).setOnClickListener(this);
        stockEditText = (EditText) findViewById(R.id.stockEditText);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        type = intent.getIntExtra(INTENT_PARAM_TYPE, 1);
        ((TextView) findViewById(R.id.submitTextView)).setText(type == 2 ? "确定拼团" : "原价购买");
        String stock = intent.getStringExtra(INTENT_PARAM_STOCK);
        // A missing or empty stock extra starts the quantity at 1.
        stockEditText.setText(stock == null || stock.isEmpty() ? "1" : stock);
        try {
            // Any exception while parsing closes the screen here, so product is non-null in the
            // rest of the method.
            product = DataParser.getGroupDetail(intent.getStringExtra(INTENT_PARAM_CONTENT)).productInfo;
        } catch (Exception ex) {
            showToast("商品信息有误");
            finish();
            return;
        }
        // Shows the first product picture if there is one, otherwise the default image.
        ImageLoader.getInstance().displayImage(product.productpics.isEmpty() ? product.DefaultImage : product.productpics.get(0),
                (ImageView) findViewById(R.id.posterImageView));
        String skuId = intent.getStringExtra(INTENT_PARAM_SKU_ID);
        LinearLayout container = (LinearLayout) findViewById(R.id.standardsContainerView);
        OnStandardValueChangedEvent onChanged = new OnStandardValueChangedEvent() {
            @Override
            public void OnChanged(String id) {
                update();
            }
        };
        for (GroupSkuItemVo item : product.skuItems) {
            GroupProductStandard s = new GroupProductStandard(this);
            s.setTitle(item.AttributeName);
            s.setData(item.attributeValue, skuId == null ? "" : skuId);
            s.SetOnStandardValueChangedEvent(onChanged);
            container.addView(s);
            standardViews.add(s);
            // 没有库存的规格值不可选
            List<String> noStock = new ArrayList<>();
            // A value stays enabled if at least one SKU has positive stock for the current type
            // and lists that value id. Example: with SKU "p_1_3" at stock 0 and "p_1_4" at stock
            // 5, value 3 is disabled and value 4 is not.
            for (GroupAttributeValueVo v : item.attributeValue) {
                boolean has = false;
                for (GroupSkus sku : product.skus) {
                    has |= skuStock(sku) > 0 && valueIds(sku).contains(v.ValueId);
                }
                if (!has) noStock.add(v.ValueId);
            }
            s.DisableStandardForIds(noStock);
        }
        // Runs once so the price, stock and quantity are set before any selection changes.
        update();
    }

    /** SKU id = 商品id_规格值id_...: the value ids follow the product id */
    private static List<String> valueIds(GroupSkus sku) {
        // For example, "12_5_9" gives [5, 9]. This needs at least one segment; the product id is
        // dropped.
        List<String> ids = Arrays.asList(sku.SkuId.split("_"));
        return ids.subList(1, ids.size());
    }

    private int skuStock(GroupSkus sku) {
        // Group purchases count activity stock; single purchases count normal stock.
        return toInt(type == 2 ? sku.ActivityStock : sku.Stock);
    }

    private static int toInt(String s) {
        try {
            // Null or unparseable text is caught as any exception and yields 0.
            return Integer.parseInt(s.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    /** 按已选规格找出SKU，更新价格、库存和已选文字 */
    private void update() {
        List<String> selected = new ArrayList<>();
        selectedText = "";
        for (int i = 0; i < standardViews.size(); i++) {
            String v = standardViews.get(i).SelectedValue();
            // An empty value means that attribute has no pick yet, so it adds nothing to the list
            // or the text.
            if (v.isEmpty()) continue;
            selected.add(v);
            // Index i of standardViews matches index i of skuItems because initData added the
            // views in that order.
            for (GroupAttributeValueVo val : product.skuItems.get(i).attributeValue) {
                // Value names are joined with "、", e.g. "Red、XL".
                if (val.ValueId.equals(v)) selectedText += (selectedText.isEmpty() ? "" : "、") + val.Value;
            }
        }
        selectedSku = null;
        // A SKU is searched only when every attribute has a value. The first SKU whose value ids
        // include all selected ids is used.
        if (selected.size() == standardViews.size()) {
            for (GroupSkus sku : product.skus) {
                if (valueIds(sku).containsAll(selected)) {
                    selectedSku = sku;
                    break;
                }
            }
        }
        if (selectedSku != null) {
            maxStock = skuStock(selectedSku);
        } else {
            // Without a resolved SKU, the cap comes from the caller's group stock extra for type
            // 2, or from the product's overall stock otherwise.
            maxStock = toInt(type == 2 ? getIntent().getStringExtra(INTENT_PARAM_STOCK_GROUP) : product.Stock);
        }
        // When no SKU is resolved, the product sale price is shown instead.
        String price = selectedSku == null ? null : (type == 2 ? selectedSku.ActivityPrice : selectedSku.SalePrice);
        ((TextView) findViewById(R.id.priceTextView)).setText("\u00A5" + (price != null ? price : product.SalePrice));
        ((TextView) findViewById(R.id.stockTextView)).setText("库存" + maxStock + "件");
        ((TextView) findViewById(R.id.skuTextView)).setText(standardViews.isEmpty() ? "" : "已选：" + selectedText);
        // Re-clamps the current quantity to the new cap, e.g. 5 with a cap of 3 becomes 3.
        setAmount(getAmount());
    }

    private int getAmount() {
        return toInt(stockEditText.getText().toString());
    }

    private void setAmount(int amount) {
        // The lower bound applies last: with maxStock 0, min gives 0 and max gives 1, so the field
        // shows 1 and submit then rejects it.
        stockEditText.setText(String.valueOf(Math.max(1, Math.min(amount, maxStock))));
    }

    private void submit() {
        int amount = getAmount();
        // With maxStock 0 every amount fails with the out-of-stock message. Otherwise the amount
        // must lie in the range 1..maxStock.
        if (amount <= 0 || amount > maxStock) {
            showToast(maxStock <= 0 ? "库存不足" : "数量选择有误！");
            return;
        }
        // Products with attributes need a resolved SKU; products without attributes skip this
        // check.
        if (selectedSku == null && !standardViews.isEmpty()) {
            showToast("请选择规格");
            return;
        }
        // Without attributes, the first SKU is used, or the default SKU when the list is empty.
        String skuId = selectedSku != null ? selectedSku.SkuId
                : (product.skus.isEmpty() ? product.defaultSku.SkuId : product.skus.get(0).SkuId);
        Intent intent = new Intent();
        intent.putExtra(INTENT_PARAM_SKU_ID, skuId);
        intent.putExtra(INTENT_PARAM_SKU_TEXT, selectedText);
        intent.putExtra(INTENT_PARAM_STOCK, String.valueOf(amount));
        // The type is sent back so the caller knows which purchase to continue.
        intent.putExtra(INTENT_PARAM_TYPE, type);
        setResult(RESULT_OK, intent);
        finish();
    }
}
