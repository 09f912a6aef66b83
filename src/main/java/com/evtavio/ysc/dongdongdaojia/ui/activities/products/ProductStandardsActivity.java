/*
 * Shows a product's specification picker as a window pinned to the bottom of the screen. The
 * caller passes product JSON and an optional preselection in the intent. initData parses that into
 * a ProductDetailVo, builds one ProductStandard widget per standard, and fills in the price, stock
 * and image. Every selection change in a widget calls invalidateStandards, which recomputes the
 * chosen-values text, the price, the available stock and the value ids to disable. The quantity
 * field is held between 1 and the current stock by the plus/minus buttons and by a text watcher.
 * Submitting either returns the chosen SKU id, text, quantity and type to the caller, or sends an
 * add-to-cart request and closes when the server replies with the cart list.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.products;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.CertVo;
import com.evtavio.ysc.dongdongdaojia.entities.ProductDetailVo;
import com.evtavio.ysc.dongdongdaojia.entities.ProductSkuVo;
import com.evtavio.ysc.dongdongdaojia.entities.ProductStandardValueVo;
import com.evtavio.ysc.dongdongdaojia.entities.ProductStandardVo;
import com.evtavio.ysc.dongdongdaojia.events.CertChangeEvent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.Combination;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.product.OnStandardValueChangedEvent;
import com.evtavio.ysc.dongdongdaojia.widgets.product.ProductStandard;
import com.evtavio.ysc.dongdongdaojia.widgets.roundedImageView.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductStandardsActivity extends BaseActivityWithMenuAndNet {

	/**
	 * Intent extra keys. The SKU id, SKU text, stock and type keys are read for the preselection
	 * in initData and are also used to write the result in submit.
	 */
	public static String INTENT_PARAM_CONTENT = "product_content"; //产品内容
    public static String INTENT_PARAM_SKU_ID = "params_sku_id";  //产品规格ID
    public static String INTENT_PARAM_SKU_TEXT = "params_sku_text";//产品SKU值
    public static String INTENT_PARAM_STOCK = "params_stock"; //产品库存数量
    /**
     * Holds an OpenType ordinal. 0 (OPEN_STANDARD) shows the two-button operation bar; any other
     * value shows a single submit button for that action.
     */
    public static String INTENT_PARAM_TYPE = "open_type"; //navigate target, eg addToCart,buyNow
	public static String INTENT_PARAM_STORE_PRODUCT = "store_product";    
    public static String INTENT_PARAM_ADD_TO_CART = "addToCart";
	public static String INTENT_PARAM_STORE_ID = "storeId";
	
	public static String INTENT_PARAM_PRODUCT_IMAGE = "image_url";
    /**
     * Request code for the add-to-cart call, matched in onHttpSuccess.
     */
    private static final int REQUEST_ADD_CERT = 572;
    
	private ProductDetailVo product = null;
	
	private RoundedImageView posterImageView;
	private LinearLayout standardsView;
	private TextView priceTextView;
	private TextView stockTextView;
	private TextView skuTextView;
	private EditText stockEditText;
    private List<ProductStandard> standardViewArray;
    /**
     * Parsed throughout as a prefix followed by '_'-separated value ids: "88_12_34" yields ids 12
     * and 34, because every parse drops the text up to and including the first '_'.
     */
    private String selectSKUId;
    /**
     * Display text of the chosen values, rebuilt by invalidateStandards and returned by submit.
     */
    private String selectSKUText = "";
    public enum OpenType{
        OPEN_STANDARD,//打开规格信息
        JOIN_CART,//加入购物车
        BUY_NOW//立即购买
    }
    /**
     * Defaults to 0 (OPEN_STANDARD) when the intent carries no type.
     */
    private int operationType = 0;

    private ImageLoader imageLoader;
    private DisplayImageOptions option;
    /**
     * Poster shown when the chosen value has no image of its own; set once in initData.
     */
    private String defaultImageUrl = "";

    /**
     * Maps a value id to its image URL, filled only for values flagged hasImage.
     */
    private Map<String, String> SkuImageMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_standards);

		
		// Widens the window to the full screen width and anchors it to the bottom.
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;  
		p.gravity = Gravity.BOTTOM;
		
		getWindow().setAttributes(p);     //设置生效
	}

    /**
     * Called by each ProductStandard when its selection changes. The key is looked up as a value
     * id in SkuImageMap, with defaultImageUrl as the fallback poster, and then all
     * selection-dependent state is recomputed.
     */
    private OnStandardValueChangedEvent onStandardValueChangedEvent = new OnStandardValueChangedEvent(){

        @Override
        public void OnChanged(String SkuValue) {
            if(!StringUtil.isEmpty(SkuImageMap.get(SkuValue)))
                imageLoader.displayImage(SkuImageMap.get(SkuValue),posterImageView,option);
            else
                imageLoader.displayImage(defaultImageUrl,posterImageView,option);

            invalidateStandards();
        }
    };
    @Override
    public void onClick(View v){
        // The single submit button sends the type chosen by the caller; the two-button bar sends
        // JOIN_CART or BUY_NOW directly.
        switch (v.getId()) {

            case R.id.imgBack:
                finish();
                break;

            case R.id.imgMore:
                showMenu(v);
                break;

            case R.id.reduceStockButton:
                changeQuantity(-1);
                break;

            case R.id.raiseStockButton:
                changeQuantity(1);
                break;
            case R.id.submitTextView:
                submit(operationType);
                break;
            case R.id.addToCertButton:
                submit(OpenType.JOIN_CART.ordinal());
                break;
            case R.id.buyNowTextView:
                submit(OpenType.BUY_NOW.ordinal());
                break;
            default:
                break;
        }
    }

    private void submit(int _operationType){
        // The quantity must be present and positive before any SKU is resolved.
        String stock = stockEditText.getText().toString().trim();
        if(stock.isEmpty() || Integer.parseInt(stock) <= 0){
            showToast("数量选择有误！");
            return;
        }

        // With standards, a SKU is chosen only when every standard has a selection. Without
        // standards, the default SKU is used and only the product-wide stock is checked.
        if(product.Standards.size() > 0){ //多规格商品

            List<String> selectedValues = new ArrayList();

            for(int i = 0; i < standardViewArray.size(); i++){

                String selectedValue = standardViewArray.get(i).SelectedValue().trim();

                if(!selectedValue.isEmpty()) selectedValues.add(selectedValue);

            }

            // Counts the non-empty selections, so leaving one of two standards unchosen stops here
            // with a prompt.
            if(selectedValues.size() < product.Standards.size()){
                showToast(R.string.order_please_select_standard);
                return;
            }
            
            // Takes the first SKU whose ids include every selected id: with selections 12 and 34,
            // "88_12_34" matches and "88_12_35" does not. If no SKU matches, selectSKUId keeps its
            // earlier value.
            for(int j = 0; j < product.SKUs.size(); j++){

                ProductSkuVo sku = product.SKUs.get(j);

                String[] ids = sku.Id.substring(sku.Id.indexOf("_") + 1).split("_");

                List<String> idList = Arrays.asList(ids);

                if(idList.containsAll(selectedValues)){

                    selectSKUId = sku.Id;

                    break;
                }

            }

        }else{ //单规格商品
        	selectSKUId = product.DefaultSKUId;

            if(Integer.parseInt(product.Stock.trim()) <= 0){
                showToast("库存不足");
                return;
            }

        }

        // With the add-to-cart extra the request goes out from here and the window closes on the
        // reply; otherwise the choice goes back to the caller as RESULT_OK.
        if(getIntent().getBooleanExtra(INTENT_PARAM_ADD_TO_CART,false))
            addToCart(stock);
        else{

            Intent intent = new Intent();

            intent.putExtra(INTENT_PARAM_SKU_ID, selectSKUId);
            intent.putExtra(INTENT_PARAM_SKU_TEXT, selectSKUText);
            intent.putExtra(INTENT_PARAM_STOCK, stock);
            intent.putExtra(INTENT_PARAM_TYPE, _operationType);

            setResult(RESULT_OK, intent);

            finish();
        }
    }


    private void changeQuantity(int offset) {
        // An empty field counts as 1 before the offset is applied. The result is clamped to at
        // least 1, then to at most _stock: "5" plus 1 with _stock 5 stays 5, and "1" minus 1 stays
        // 1. With _stock 0 an increment writes 0.
        int quantity = 1;

        if (stockEditText.getText().toString().trim().length() > 0) {

            quantity = Integer.parseInt(stockEditText.getText().toString().trim());

        }

        quantity += offset;

        if (quantity < 1)
            quantity = 1;
        else if (quantity > _stock)
            quantity = _stock;

        stockEditText.setText(quantity + "");

    }

    @Override
    protected void initViews() {
        // Caches the views that later code updates and sends each button click to onClick.
        posterImageView = (RoundedImageView)findViewById(R.id.poterImageView);
		findViewById(R.id.imgBack).setOnClickListener(this);
		
		standardsView = (LinearLayout)findViewById(R.id.standardsContainerView);
		
		priceTextView = (TextView)findViewById(R.id.priceTextView);
		stockTextView = (TextView)findViewById(R.id.stockTextView);
		skuTextView = (TextView)findViewById(R.id.skuTextView);
		stockEditText = (EditText)findViewById(R.id.stockEditText);

		findViewById(R.id.reduceStockButton).setOnClickListener(this);
		findViewById(R.id.raiseStockButton).setOnClickListener(this);
		findViewById(R.id.submitTextView).setOnClickListener(this);
		findViewById(R.id.addToCertButton).setOnClickListener(this);
        findViewById(R.id.buyNowTextView).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    	// Shows the default picture while loading, for an empty URL and on failure, so an empty
    	// defaultImageUrl still shows a placeholder; loaded images are cached on disk.
    	option = new DisplayImageOptions.Builder()       
    	.showImageForEmptyUri(R.drawable.default_pic)
    	.showImageOnLoading(R.drawable.default_pic) 
        .showImageOnFail(R.drawable.default_pic)  
        .cacheOnDisk(true)
        .build();
    	imageLoader = ImageLoader.getInstance();

        SkuImageMap = new HashMap<String, String>();
    	
    	String content = getIntent().getStringExtra(INTENT_PARAM_CONTENT);
        selectSKUId = getIntent().getStringExtra(INTENT_PARAM_SKU_ID);
        String stock = getIntent().getStringExtra(INTENT_PARAM_STOCK);
        operationType = getIntent().getIntExtra(INTENT_PARAM_TYPE,0);
        // Type 0 keeps the two-button bar; any other type hides it and labels the single button as
        // add-to-cart or buy-now.
        if(operationType == 0)
            findViewById(R.id.submitTextView).setVisibility(View.GONE);
        else{
            findViewById(R.id.operationView).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.submitTextView)).setText(operationType == OpenType.JOIN_CART.ordinal() ? "加入购物车" : "立即购买");
        }
        // A quantity preselected by the caller; otherwise the field keeps its layout value.
        if(stock != null && !stock.isEmpty()){
            stockEditText.setText(stock);
        }
        standardViewArray = new ArrayList<>();

        if(content != null && !content.isEmpty())
        {
	        try
	        {
                // Store products, add-to-cart SKU details and plain product details each use their
                // own parser; only the store branch reads ExStatus.
                if(getIntent().getBooleanExtra(INTENT_PARAM_STORE_PRODUCT,false)){

        			product = DataParser.getStoreProductDetail(content);

                    // Statuses 1 and 2 disable buy-now and hide the add button; 3 and 4 only
                    // relabel and disable buy-now.
                    if(product.ExStatus  == 2 || product.ExStatus == 1 ){ //已经售罄,歇业中
                       	findViewById(R.id.buyNowTextView).setEnabled(false);
          				((TextView) findViewById(R.id.buyNowTextView)).setText(product.ExStatus == 2 ? "已售罄" : "歇业中");
                        findViewById(R.id.addToCertButton).setVisibility(View.GONE); //隐藏添加到进货单按钮
        			}
                    else if(product.ExStatus == 4 || product.ExStatus == 3){ //非营业时间，服务范围超出
                        ((TextView)findViewById(R.id.buyNowTextView)).setText(product.ExStatus == 4 ?"非营业时间" : "服务范围超区");
                       	findViewById(R.id.buyNowTextView).setEnabled(false);
        			}
        		}
                else if(getIntent().getBooleanExtra(INTENT_PARAM_ADD_TO_CART,false))
                    product = DataParser.getProductSkusDetail(content);
                else
        			product = DataParser.getProductDetail(content);
                if(product != null){
                    // Prefers the image passed by the caller, then the product's first image, then
                    // an empty URL, which the options show as the default picture.
                    if(StringUtil.isEmpty(defaultImageUrl)){ //初始化商品图片
                        defaultImageUrl = getIntent().getStringExtra(INTENT_PARAM_PRODUCT_IMAGE);
                        if(StringUtil.isEmpty(defaultImageUrl))
                            defaultImageUrl = product.Images.size() > 0 ?  product.Images.get(0) : "";
                    }

                    imageLoader.displayImage(defaultImageUrl,posterImageView,option);

                    // Mobile discount subtracted and floored at zero: a Price of "20.00" with
                    // MobileExclusive 3 shows ¥17.00; with MobileExclusive 25 it shows ¥0.00.
                    double price = Double.parseDouble(product.Price) - product.MobileExclusive;
                    if(price < 0) price = 0.00D;
                    priceTextView.setText("¥"+String.format("%.2f",price));

                    // Starts as the product-wide stock; invalidateStandards narrows it to the SKUs
                    // that match the selection.
                    _stock = Integer.parseInt(product.Stock);

                    // Value ids of the preselected SKU, used only to pick its poster image below.
                    List<String> idList = new ArrayList<>();
                    if(!selectSKUId.isEmpty()){
                        String[] ids = selectSKUId.substring(selectSKUId.indexOf("_") + 1).split("_");
                        idList = Arrays.asList(ids);
                    }

                    if(product.Standards.size() > 0){

                        LayoutInflater inflater = LayoutInflater.from(this);
                        for(int i=0;i<product.Standards.size();i++){
                            ProductStandard productStandard = new ProductStandard(mContext);
                            productStandard.setTitle(product.Standards.get(i).Name);
                            productStandard.SetOnStandardValueChangedEvent(onStandardValueChangedEvent);
                            productStandard.setData(product.Standards.get(i).Values,selectSKUId);

                            // Inflating with standardsView as root attaches the separator, so
                            // exactly one separator precedes the first standard widget.
                            if(i == 0){
                                inflater.inflate(R.layout.ly_separator, standardsView);
                            }

                            standardsView.addView(productStandard);

                            standardViewArray.add(productStandard);

                            ProductStandardVo standardVo = product.Standards.get(i);
                            // Records each value's image, and shows it at once if that value
                            // belongs to the preselected SKU; a later match overrides an earlier
                            // one.
                            for(int j=0; j<standardVo.Values.size(); j++){
                                ProductStandardValueVo item = standardVo.Values.get(j);
                                if(item.hasImage){
                                    SkuImageMap.put(item.Id,item.ImageUrl);
                                    if(idList.contains(item.Id))
                                        imageLoader.displayImage(item.ImageUrl,posterImageView, option);
                                }
                            }
                        }

                        standardsView.invalidate();

                        // Runs once after all widgets exist, so the stock, price and disabled
                        // values reflect any preselection.
                        invalidateStandards();

                    }else{
                        // Without standards the product-wide stock is shown and the standards area
                        // is removed.
                        stockTextView.setText("库存" + product.Stock + "件");
                        standardsView.setVisibility(View.GONE);
                    }
                }
	        }
	        catch(Exception ex)
	        {
	            // Any exception while parsing or building the views, such as a number that fails
	            // to parse, shows the parse error and closes the window.
	            showToast(R.string.data_parser_error);
	            finish();
	        }
        }
        // INVISIBLE rather than GONE keeps the layout space of the chosen-values text when there
        // are no standards.
        if(standardViewArray.size() <= 0)
            findViewById(R.id.skuTextView).setVisibility(View.INVISIBLE); //默认隐藏已选的sku属性

        // The watcher is attached only after the preset quantity is written, so that value
        // bypasses it; invalidateStandards still caps it when standards exist.
        stockEditText.clearFocus();
        stockEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText here would re-enter this watcher, so it is detached while
                // correcting and reattached on every exit path.
                stockEditText.removeTextChangedListener(this);

                // With no stock, the field is forced to 0 whatever is typed.
                if(_stock == 0){
                    stockEditText.setText("0");
                    stockEditText.addTextChangedListener(this);
                    return;
                }

                // With _stock 5, typing 8 becomes 5 and typing 0 becomes 1; an emptied field is
                // left empty.
                if(s.length() > 0){
                    int stock = Integer.parseInt(s.toString());

                    if(stock > _stock)
                        stockEditText.setText(_stock + "");
                    else if(stock <= 0)
                        stockEditText.setText("1");
                }

                stockEditText.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Largest quantity currently allowed; written by initData and invalidateStandards, and read by
     * the quantity controls.
     */
    int _stock;
    /**
     * 更新规格数据，并计算库存
     */
    private void invalidateStandards(){

        // Recomputes everything that depends on the selection: the chosen-values text, the SKU
        // price once every standard is chosen, the stock limit, and which value ids each widget
        // must disable.
        List<String> selectedValues = new ArrayList();

        Map<String,Integer> skuStock = new HashMap();

        List<String> hasNoStockStandards = new ArrayList();

        for(int i = 0; i < standardViewArray.size(); i++){

            String selectedValue = standardViewArray.get(i).SelectedValue().trim();

            if(!selectedValue.isEmpty()) selectedValues.add(selectedValue);

        }

        // Walks the standards in product order, takes at most one selected value from each, and
        // joins the names with quotes and separators; the trailing separator is then cut.
        selectSKUText = "";
        for(int i = 0; i<product.Standards.size();i++){
            ProductStandardVo standardVo = product.Standards.get(i);
            for (int j = 0; j < standardVo.Values.size(); j++) {
                ProductStandardValueVo valueVo = standardVo.Values.get(j);
                if (selectedValues.contains(valueVo.Id)) {
                    selectSKUText += "“" + valueVo.Name + "”、";
                    break;
                }
            }
        }
        if(!selectSKUText.isEmpty())
            selectSKUText = selectSKUText.substring(0,selectSKUText.length()-1);
        ((TextView)findViewById(R.id.skuTextView)).setText("已选：" + selectSKUText);

        // Each entry of combination.getList() is later split on '_' into a group of selected ids
        // that is checked against every SKU.
        String[] array = selectedValues.toArray(new String[selectedValues.size()]);

        Combination combination = new Combination(array);

        List<String> combinations = combination.getList();

        // Sums the stock of every SKU that contains all selected ids. With nothing selected,
        // containsAll is true for every SKU, but the sum is replaced by the product stock below.
        _stock = 0;

        for(int j = 0; j < product.SKUs.size(); j++){
            ProductSkuVo sku = product.SKUs.get(j);

            String[] ids = sku.Id.substring(sku.Id.indexOf("_") + 1).split("_");

            // The price switches to a SKU's own sale price only when every standard has a value
            // and that SKU contains all of them.
            if(selectedValues.size() >= product.Standards.size()){
                List<String> idList = Arrays.asList(ids);
                if(idList.containsAll(selectedValues)){
                    double price = Double.parseDouble(sku.SalePrice) - product.MobileExclusive;
                    if(price < 0) price = 0.00D;
                    priceTextView.setText("¥"+String.format("%.2f",price));

                }
            }

            // Totals stock per value id across all SKUs, regardless of the selection.
            for(int i=0;i<ids.length;i++){
                String id = ids[i];

                if(skuStock.containsKey(id)){
                    int newStock = skuStock.get(id) + sku.Stock;
                    skuStock.put(id,newStock);
                }else{
                    skuStock.put(id,sku.Stock);
                }
            }

            List<String> idList = Arrays.asList(ids);
            if(idList.containsAll(selectedValues)) _stock += sku.Stock;

        }

        if(selectedValues.size() > 0){
            stockTextView.setText("库存" + _stock + "件");
        }else{
            _stock = Integer.parseInt(product.Stock);
            stockTextView.setText("库存" + product.Stock + "件");
        }


        // Lowers the quantity field when the new stock limit is smaller; that setText also passes
        // through the text watcher.
        int stock = stockEditText.getText().length() > 0 ? Integer.parseInt(stockEditText.getText().toString()) : 0;

        if(stock > _stock) stockEditText.setText(_stock + "");


        // A value whose SKUs total 0 or less is disabled whatever is selected. Ids that appear in
        // no SKU are never counted, so they stay enabled.
        Iterator<Map.Entry<String, Integer>> iter = skuStock.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, Integer> entry = iter.next();

            if(!hasNoStockStandards.contains(entry.getKey())){
                if(entry.getValue() <= 0)
                    hasNoStockStandards.add(entry.getKey());
            }
        }


        // For each group of selected ids, totals the stock of the other value ids over the SKUs
        // containing that group. With SKUs "p_1_3" (stock 0) and "p_1_4" (stock 5) and group "1",
        // id 3 totals 0 and is disabled, while 4 stays enabled.
        for(int i=0;i<combinations.size();i++){

            skuStock.clear();

            List<String> _sku = Arrays.asList(combinations.get(i).split("_"));

            for(int j = 0; j < product.SKUs.size(); j++){
                ProductSkuVo sku = product.SKUs.get(j);

                List<String> ids = Arrays.asList(sku.Id.substring(sku.Id.indexOf("_") + 1).split("_"));

                if(ids.containsAll(_sku)){
                    for(int k=0;k<ids.size();k++){
                        String id = ids.get(k);

                        if(!selectedValues.contains(id)){

                            if(skuStock.containsKey(id)){
                                int newStock = skuStock.get(id) + sku.Stock;
                                skuStock.put(id,newStock);
                            }else{
                                skuStock.put(id,sku.Stock);
                            }

                        }
                    }
                }
            }

            Iterator<Map.Entry<String, Integer>> iter1 = skuStock.entrySet().iterator();

            while (iter1.hasNext()) {
                Map.Entry<String, Integer> entry = iter1.next();

                if(!hasNoStockStandards.contains(entry.getKey())){
                    if(entry.getValue() <= 0)
                        hasNoStockStandards.add(entry.getKey());
                }
            }
        }



        // Every widget receives the full list and disables whichever of its own values appear in
        // it.
        for(int i=0;i<standardViewArray.size();i++){
            standardViewArray.get(i).DisableStandardForIds(hasNoStockStandards);
        }
    }
    
    /**
     * 加入购物车
     * @param stock 购买数量
     */
    private void addToCart(String stock){
        // Without a product or a resolved SKU id, nothing is sent and the window stays open.
        if(product == null || selectSKUId.isEmpty()) return;
        // Without a valid token the login screen opens instead, and the quantity is not kept for a
        // retry.
        if(!AppUtils.IsValidAccessToken()) {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivityForResult(intent, 200);
            showToast(R.string.toast_login_prompts);
        }
        else{
        	app.getAppConfig();
        	// The query carries the SKU id, the stored access token as the session, the quantity,
        	// and the store id from the intent.
        	String url = "https://www.shop.example/" + "/appshop/appshophandler.ashx?action=addToCart&SkuId="+ selectSKUId
        			+ "&SessionId=" + Preferences.getAccessToken() +"&Quantity="+ stock +"&StoreId=" + getIntent().getStringExtra(INTENT_PARAM_STORE_ID);
        	http.get(url, REQUEST_ADD_CERT,-1);
       }
    }
    @Override
    protected void onHttpSuccess(int RequestCode, String content){
        // The reply is the updated cart list; its size becomes the stored cart count and is posted
        // as a CertChangeEvent before the window closes.
        if(RequestCode == REQUEST_ADD_CERT){
            List<CertVo> data = null;
            try {
                data = DataParser.getCertProducts(content,false);
            }
            catch (Exception e){
                e.printStackTrace();
                // On a parse failure the exception message is shown and the window stays open.
                showToast(e.getMessage());
                return;
            }
            int cartCount = data.size();
            Preferences.setCertCount(cartCount);
            eventBus.post(new CertChangeEvent(cartCount));
            showToast(R.string.cert_add_successful);

            finish();
        }
    }
    @Override
    protected  void  onHttpTimeout(int RequestCode){
        // A timeout only shows a toast; the window stays open for another attempt.
        showToast(R.string.request_time_out);
    }
    @Override
    protected  void  onHttpFailed(int RequestCode,int ErrorCode,String ErrorMsg){
        // Shows the server or transport message as given and leaves the window open.
        showToast(ErrorMsg);
    }
}
