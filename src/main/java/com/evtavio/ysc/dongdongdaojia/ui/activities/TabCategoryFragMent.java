/*
 * Shows the shop's product categories in one of four layouts and lets the user drill down to
 * products or a category search. getSubLayout picks the layout from a stored template value, or
 * forces the all-categories layout in store-list mode when no store is chosen. Each layout builder
 * inflates its view, binds adapters over the shared lists (categories, secondCategories,
 * products), shows the spinner and sends one request. The single HttpUtil listener made in
 * onCreate sorts replies by request code into those lists and refreshes whichever adapters exist.
 * A HomeStatusChangedEvent swaps in a freshly built layout for the new store.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.CategoryVo;
import com.evtavio.ysc.dongdongdaojia.entities.ListResultVo;
import com.evtavio.ysc.dongdongdaojia.entities.ProductVo;
import com.evtavio.ysc.dongdongdaojia.events.HomeStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.OnAddToCartButtonClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.StoresSearchProductActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoreProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragMent;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.CustomerListView;
import com.evtavio.ysc.dongdongdaojia.widgets.MyGridView;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.ScaleImageView;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;
import com.evtavio.ysc.dongdongdaojia.widgets.WhorlView;
import com.evtavio.ysc.dongdongdaojia.widgets.roundedImageView.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TabCategoryFragMent extends BaseFragMent {
    /**
     * Request codes let the one shared HTTP listener tell replies apart: all categories, one level
     * of categories, a first product page that replaces the list, and a further page that appends
     * to it.
     */
    private static int REQUEST_ALLCATEGORY = 100;
    private static int REQUEST_CATEGORY = 101;
    private static int REQUEST_PRODUCT = 200;
    private static int REQUEST_ADD_PRODUCT = 201;
    private GridView categoryGridView;
    private ListView categoryListView;
    private MyListView allcategoryListView;
    private MyListView lvData;
    private MyGridView categoryGridView1;
    private MyGridView showSubcategoryGV;
    private CategoryGridViewAdapter categoryGridViewAdapter;
    private GradeListViewAdapter gradeListViewAdapter;
    private ListViewAdapter adapter;
    private ProductListViewAdapter productAdapter;
    private RoundedImageView categoryImgView;
    private List<CategoryVo> categories;
    private List<CategoryVo> secondCategories;

    private List<ProductVo> products;
    private CategoryVo clickedCate;
    private View view_listview_footer;

    /**
     * Template values read from Preferences. The builder method numbers do not match them: 0 uses
     * getCategoryLayout3, 1 uses Layout2, 2 uses Layout0 and 3 uses Layout1.
     */
    private static final int CATEGORY_LAYOUT_ALLCATEGORIES = 0;
    private static final int CATEGORY_LAYOUT_GRID = 1;
    private static final int CATEGORY_LAYOUT_PRODUCT = 2;
    private static final int CATEGORY_LAYOUT_GRID_SUBCATEGORY = 3;

    private HttpUtil http;
    public String storeId;
    public boolean showBack;

    private ImageLoader imageLoader;
    /**
     * True while clickedCate's pull-down grid is open. pullDownClickListener toggles it and
     * setCategoryTextView reads it when rows are rebound.
     */
    boolean isStretch = false;
    /**
     * Image options for product thumbnails; the same default picture covers loading, empty URL and
     * failure.
     */
    private DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_pic)
            .showImageOnLoading(R.drawable.default_pic)
            .showImageOnFail(R.drawable.default_pic)
            .cacheOnDisc(true)
            .build();
    /**
     * Options for the wide category banner; an empty URL or a failed load falls back to the long
     * default image.
     */
    private DisplayImageOptions longImageOption = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.category_default_long)
            .showImageOnLoading(R.drawable.default_pic)
            .showImageOnFail(R.drawable.category_default_long)
            .cacheOnDisc(true)
            .build();
    /**
     * Options for small category icons in the grids, with the small default image as fallback.
     */
    private DisplayImageOptions smallImageOption = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.category_default_small)
            .showImageOnLoading(R.drawable.default_pic)
            .showImageOnFail(R.drawable.category_default_small)
            .cacheOnDisc(true)
            .build();

    /**
     * Paging state for the product list. Example with TotalCount 25 and pages of 10: the counts
     * after each reply run 10, 20, 25, and at 25 the scroll listener stops asking for more.
     */
    private int iCurrentPage = 0;
    private int iTotalProducts = 0;
    private int iCurrentProducts = 0;
    /**
     * Cid of the selected top-level category. 0 means none is selected yet, which makes OnSuccess
     * treat a REQUEST_CATEGORY reply as the top-level list.
     */
    private int currentCid = 0;
    private boolean isLoading = false;
    /**
     * Set by getSubLayout. The HTTP callbacks read it to know whether lvData exists, and
     * CategoryGridViewAdapter reads it to choose its item layout.
     */
    private int layoutStatus = 0;
    private WhorlView whorlView;
    private View lyLoading;

    /**
     * Uses lyLoading and whorlView, which each layout builder assigns before it first calls this.
     */
    @Override
    protected synchronized void showProgressDlg() {
        lyLoading.setVisibility(View.VISIBLE);
        whorlView.start();
    }

    @Override
    protected synchronized void closeProgressDlg() {
        whorlView.stop();
        lyLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so no HomeStatusChangedEvent reaches a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        imageLoader = ImageLoader.getInstance();
        // Every layout builder sends its requests through this object, so it must exist before
        // onCreateView runs; the fragment lifecycle calls onCreate first.
        http = new HttpUtil(getActivity(), new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int RequestCode) {
                // lvData is only set up by the product layout, so its refresh header is reset only
                // there.
                if (layoutStatus == CATEGORY_LAYOUT_PRODUCT) lvData.onRefreshComplete();
                if (RequestCode == REQUEST_ADD_PRODUCT) {
                    // The failed page is asked for again on the next scroll to the bottom.
                    iCurrentPage = iCurrentPage - 1;
                    isLoading = false;
                }
                closeProgressDlg();
                Toast.makeText(getActivity(), R.string.request_time_out, Toast.LENGTH_LONG).show();
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {
                if (RequestCode == REQUEST_CATEGORY) {
                    // A zero currentCid marks this reply as the top-level list asked for with pid
                    // 0. The first category is then auto-selected. Example: if its Cid is "12",
                    // currentCid becomes 12 and either its first product page or its subcategories
                    // are requested.
                    if (currentCid == 0) {
                        categories.clear();
                        try {
                            categories.addAll(DataParser.getCategories(content));
                            if (categories.size() == 0) return;
                            // Cid arrives as a string; a non-numeric value throws
                            // NumberFormatException, which the generic catch below only logs.
                            currentCid = Integer.parseInt(categories.get(0).Cid);
                            if (layoutStatus == CATEGORY_LAYOUT_PRODUCT)
                                getData(currentCid, true);
                            else if (layoutStatus == CATEGORY_LAYOUT_GRID_SUBCATEGORY) {
                                getCagegoryData(currentCid);
                                // The first category's banner is shown at once, because no tap on
                                // the left list has set it yet.
                                imageLoader.displayImage(categories.get(0).bigImageUrl, categoryImgView, longImageOption);

                            }
                        } catch (HiDataException hie) {
                            Toast.makeText(getActivity(), hie.Message, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                        if (categoryGridViewAdapter != null) categoryGridViewAdapter.notifyDataSetChanged();
                    } else if (currentCid > 0) {
                        secondCategories.clear();
                        try {
                            secondCategories.addAll(DataParser.getCategories(content));
                        } catch (HiDataException hie) {
                            Toast.makeText(getActivity(), hie.Message, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (categoryGridViewAdapter != null) categoryGridViewAdapter.notifyDataSetChanged();
                    }
                } else if (RequestCode == REQUEST_PRODUCT || RequestCode == REQUEST_ADD_PRODUCT) {
                    // A first-page reply replaces the list; a further-page reply is appended to
                    // what is already shown.
                    if (products != null && RequestCode == REQUEST_PRODUCT) products.clear();
                    try {
                        ListResultVo<ProductVo> result = DataParser.getProducts(content);
                        products.addAll(result.Data);
                        iTotalProducts = result.TotalCount;
                        // Loaded counts add up page by page, while TotalCount is the server's
                        // overall figure; the scroll listener compares the two to decide whether
                        // to fetch more.
                        iCurrentProducts = iCurrentProducts + result.CurrentCount;

                    } catch (HiDataException hie) {
                        Toast.makeText(getActivity(), hie.Message, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    productAdapter.notifyDataSetChanged();
                    lvData.onRefreshComplete();
                    // Refreshes the left category list as well; in the product layout adapter
                    // always exists.
                    adapter.notifyDataSetChanged();
                    // Clearing the flag lets the next scroll to the bottom request another page.
                    isLoading = false;
                } else if (RequestCode == REQUEST_ALLCATEGORY) {
                    // The all-categories reply feeds both the grid layout and the grade list
                    // layout, so each adapter is refreshed only if it was created.
                    categories.clear();
                    try {
                        categories.addAll(DataParser.getAllCategories(content));
                        if (categories.size() == 0) return;
                    } catch (HiDataException hie) {
                        Toast.makeText(getActivity(), hie.Message, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (categoryGridViewAdapter != null) categoryGridViewAdapter.notifyDataSetChanged();
                    if (gradeListViewAdapter != null) gradeListViewAdapter.notifyDataSetChanged();
                }
                // The spinner is closed after every handled reply, whatever its request code.
                closeProgressDlg();
            }

            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                if (layoutStatus == CATEGORY_LAYOUT_PRODUCT) lvData.onRefreshComplete();
                if (RequestCode == REQUEST_ADD_PRODUCT) {
                    iCurrentPage = iCurrentPage - 1;
                    isLoading = false;
                }
                closeProgressDlg();
                Toast.makeText(getActivity(), ErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The blank root only holds the chosen sub-layout, so onEvent can swap its child without
        // recreating the fragment.
        View v = inflater.inflate(R.layout.tab_blank, container, false);
        ((ViewGroup) v).addView(getSubLayout(inflater));
        return v;
    }

    private View getSubLayout(LayoutInflater inflater) {
        View view = null;
        layoutStatus = Preferences.getAppCategoryTemplateStatus();
        // In store-list mode with no store chosen, the all-categories layout is used whatever
        // template is stored.
        if (Preferences.getHomeStatus().equals("storeList") && StringUtil.isEmpty(this.storeId)) {
            layoutStatus = CATEGORY_LAYOUT_ALLCATEGORIES;
        }
        switch (layoutStatus) {
            case CATEGORY_LAYOUT_ALLCATEGORIES:
                view = getCategoryLayout3(inflater);
                break;
            case CATEGORY_LAYOUT_GRID:
                view = getCategoryLayout2(inflater);
                break;
            case CATEGORY_LAYOUT_PRODUCT:
                view = getCategoryLayout0(inflater);
                break;
            case CATEGORY_LAYOUT_GRID_SUBCATEGORY:
                view = getCategoryLayout1(inflater);
                break;
        }
        // Every sub-layout has an imgBack view; it is shown only when a caller set showBack before
        // the view was built.
        view.findViewById(R.id.imgBack).setVisibility(showBack ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Builds the product layout: top-level categories in a left list and the selected category's
     * products in a paged, pull-to-refresh list on the right.
     */
    private View getCategoryLayout0(LayoutInflater inflater) {
        products = new ArrayList<>();
        productAdapter = new ProductListViewAdapter();
        categories = new ArrayList<>();
        adapter = new ListViewAdapter();
        View v = inflater.inflate(R.layout.tab_category, null);
        v.findViewById(R.id.ly_top_bar).setOnClickListener(searchClickListener);
        lyLoading = v.findViewById(R.id.lyLoading);
        if (lyLoading != null) {
            whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
        }

        categoryListView = (ListView) v.findViewById(R.id.categoryData);
        categoryListView.setAdapter(adapter);
        // The footer is inflated once here and then added or removed by the scroll listener as
        // paging starts or ends.
        view_listview_footer = LayoutInflater.from(getContext()).inflate(R.layout.list_footer, null);
        View layoutEmpty = v.findViewById(R.id.layout_empty);

        ((TextView) layoutEmpty.findViewById(R.id.messageTV)).setText("此分类下暂无商品");
        lvData = (MyListView) v.findViewById(R.id.lvData);
        // The empty view appears whenever products has no items, for example for a category with
        // no goods.
        lvData.setEmptyView(layoutEmpty);
        lvData.setAdapter(productAdapter);
        lvData.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 of the current category and resets the paging
                // counters in getData.
                getData(currentCid, true);

            }
        });
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row id is the position in products; the header and footer rows have id -1.
                if (id < 0) return;
                ProductVo productVo = products.get((int) id);
                // The fragment's storeId is stamped onto the product, and that value picks the
                // detail screen: empty or "0" opens the plain product page, anything else opens
                // the store product page with the store id.
                productVo.StoreId = storeId;
                if (StringUtil.isEmpty(productVo.StoreId) || productVo.StoreId.equals("0")) {
                    //普通商品
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, productVo.Id);
                    startActivity(intent);
                } else {
                    //仓店商品
                    Intent intent = new Intent(getActivity(), StoreProductDetailActivity.class);
                    intent.putExtra(StoreProductDetailActivity.INTENT_PARAM_ID, productVo.Id);
                    intent.putExtra(StoreProductDetailActivity.INTENT_STORE_ID, productVo.StoreId);
                    startActivity(intent);
                }

            }
        });
        lvData.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The bottom check runs only when a fling starts or scrolling stops, not on every
                // scroll step.
                if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE) {//判断滚动到底部
                    // getCount includes header and footer rows, so this is true only when the very
                    // last row, footer included, is visible.
                    if (lvData.getLastVisiblePosition() == (lvData.getCount() - 1)) {
                        // Everything is loaded, for example 25 of 25, so the footer is cleared and
                        // removed and no request is sent.
                        if (iCurrentProducts >= iTotalProducts) {
                            showToast(R.string.data_load_complate);
                            ((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText("");
                            view_listview_footer.setVisibility(View.GONE);
                            lvData.removeFooterView(view_listview_footer);
                        } else {
                            // isLoading stays true until the reply (or its timeout or error)
                            // clears it, so more scroll events at the bottom send no duplicate
                            // page requests.
                            if (!isLoading) {
                                lvData.addFooterView(view_listview_footer);
                                showToast(R.string.data_load_next);
                                getData(currentCid, false);

                                ((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText(getString(R.string.data_load_isloading));
                                view_listview_footer.setVisibility(View.VISIBLE);
                            }
                            isLoading = true;
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lvData.setFirstItemIndex(firstVisibleItem);

            }
        });
        // Checks the first row to match OnSuccess, which auto-selects categories.get(0) when the
        // top-level list arrives.
        categoryListView.setSelected(true);
        categoryListView.setItemChecked(0, true);
        categoryListView.setSelection(0);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryListView.setItemChecked(position, true);
                categoryListView.setSelection(position);
                // Header or footer rows give a negative id and are ignored.
                if (id >= 0) {
                    CategoryVo cate = categories.get((int) id);
                    currentCid = Integer.parseInt(cate.Cid);


                    // The list scrolls back to the top because the reply below replaces its
                    // contents with page 1 of the new category.
                    lvData.smoothScrollToPosition(0);
                    getData(currentCid, true);

                }
            }
        });
        // The reply to this pid-0 request is handled by the currentCid == 0 branch of OnSuccess,
        // which then loads the first category's products.
        showProgressDlg();
        getCagegoryData(0);
        return v;
    }

    /**
     * Builds the subcategory layout: top-level categories in a left list, and on the right the
     * selected category's banner above a grid of its children.
     */
    private View getCategoryLayout1(LayoutInflater inflater) {
        categories = new ArrayList<>();
        adapter = new ListViewAdapter();
        secondCategories = new ArrayList<>();
        // This grid adapter is backed by secondCategories, not categories, so it shows only the
        // selected category's children.
        categoryGridViewAdapter = new CategoryGridViewAdapter(secondCategories);

        View v = inflater.inflate(R.layout.tab_category1, null);
        v.findViewById(R.id.ly_top_bar).setOnClickListener(searchClickListener);
        lyLoading = v.findViewById(R.id.lyLoading);
        if (lyLoading != null) {
            whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
        }

        categoryListView = (ListView) v.findViewById(R.id.categoryData);
        categoryListView.setAdapter(adapter);
        categoryImgView = (RoundedImageView) v.findViewById(R.id.categoryBigImgView);
        categoryGridView1 = (MyGridView) v.findViewById(R.id.lvSecondCategoryData);
        categoryGridView1.setAdapter(categoryGridViewAdapter);

        categoryListView.setSelected(true);
        categoryListView.setItemChecked(0, true);
        categoryListView.setSelection(0);

        categoryGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A negative id marks a non-item row and is ignored.
                if (id >= 0) {
                    CategoryVo cate = secondCategories.get((int) id);
                    goSearch(cate);
                }
            }
        });
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryListView.setItemChecked(position, true);
                categoryListView.setSelection(position);
                if (id >= 0) {
                    CategoryVo cate = categories.get((int) id);
                    // Making currentCid positive routes the coming REQUEST_CATEGORY reply into
                    // secondCategories instead of replacing the top-level list.
                    currentCid = Integer.parseInt(cate.Cid);
                    getCagegoryData(currentCid);
                    imageLoader.displayImage(cate.bigImageUrl, categoryImgView, longImageOption);
                }
            }
        });
        showProgressDlg();
        // The pid-0 reply auto-selects the first category and requests its subcategories, as in
        // the product layout.
        getCagegoryData(0);
        return v;
    }

    /**
     * Builds the grid layout: every category returned by the all-categories request in one grid,
     * where a tap opens a search for that category.
     */
    private View getCategoryLayout2(LayoutInflater inflater) {
        categories = new ArrayList<>();
        categoryGridViewAdapter = new CategoryGridViewAdapter(categories);
        View v = inflater.inflate(R.layout.tab_category2, null);
        v.findViewById(R.id.ly_top_bar).setOnClickListener(searchClickListener);
        lyLoading = v.findViewById(R.id.lyLoading);
        if (lyLoading != null) {
            whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
        }

        categoryImgView = (RoundedImageView) v.findViewById(R.id.categoryBigImgView);
        categoryGridView = (GridView) v.findViewById(R.id.lvSecondCategoryData);
        categoryGridView.setAdapter(categoryGridViewAdapter);
        categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id >= 0) {
                    CategoryVo cate = categories.get((int) id);
                    goSearch(cate);
                }
            }
        });
        showProgressDlg();
        getAllCategoryData();
        return v;
    }

    /**
     * Builds the grade list layout: one row per top-level category, each with a banner, a show-all
     * link and rows of three subcategories that can open a pull-down grid.
     */
    private View getCategoryLayout3(LayoutInflater inflater) {
        categories = new ArrayList<>();
        gradeListViewAdapter = new GradeListViewAdapter();

        View v = inflater.inflate(R.layout.tab_category3, null);
        v.findViewById(R.id.ly_top_bar).setOnClickListener(searchClickListener);
        lyLoading = v.findViewById(R.id.lyLoading);
        if (lyLoading != null) {
            whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
        }
        allcategoryListView = (MyListView) v.findViewById(R.id.lvData);
        allcategoryListView.setAdapter(gradeListViewAdapter);
        showProgressDlg();
        getAllCategoryData();
        return v;
    }

    /**
     * Asks for the whole category tree; the reply is parsed with DataParser.getAllCategories. The
     * store id is added only when storeId is non-null, so an empty string is still sent.
     */
    private void getAllCategoryData() {
        app.getAppConfig();
        String url = new StringBuilder().append("http://shop.example/").append("/AppShop/AppShopHandler.ashx?action=getAllCategories").toString();
        if (storeId != null) {
            url = url + "&storeId=" + storeId;
        }

        http.get(url, REQUEST_ALLCATEGORY, -1);
    }

    /**
     * Asks for one level of categories: pid 0 gives the top level, any other pid gives that
     * category's children. The reply code is REQUEST_CATEGORY in both cases.
     */
    private void getCagegoryData(int pid) {
        app.getAppConfig();
        String url = "http://shop.example//AppShop/AppShopHandler.ashx?action=getCategories&pid=" + pid;
        if (storeId != null) {
            url = url + "&storeId=" + storeId;
        }
        http.get(url, REQUEST_CATEGORY, -1);
    }

    /**
     * Requests one page of ten products for category cid. With first true it asks for page 1 and
     * resets the counters; otherwise it asks for the page after iCurrentPage. Example: after page
     * 1 has loaded, the next scroll to the bottom sends pageIndex=2.
     */
    private void getData(int cid, boolean first) {
        app.getAppConfig();
        String url = "http://shop.example//AppShop/AppShopHandler.ashx?action=getProducts&cid=" + cid;
        if (storeId != null) {
            url = url + "&storeId=" + storeId;
        }

        if (!first) {
            // The increment happens before the request; a timeout or error undoes it, so the
            // failed page is asked for again on the next scroll.
            iCurrentPage = iCurrentPage + 1;
            url = url + "&pageSize=10&pageIndex=";
            url = url + iCurrentPage;
        } else
            url = url + "&pageSize=10&pageIndex=1";
        // The reset follows building the URL, which already holds page 1, so setting iCurrentPage
        // here only prepares the next increment.
        if (first) {
            iTotalProducts = 0;
            iCurrentProducts = 0;
            iCurrentPage = 1;
            http.get(url, REQUEST_PRODUCT, -1);
        } else
            http.get(url, REQUEST_ADD_PRODUCT, -1);
    }

    /**
     * EventBus delivers HomeStatusChangedEvent here because the fragment registers in onCreate.
     * The new store id takes effect, and the whole sub-layout is rebuilt, which recreates the
     * lists and adapters and sends new requests.
     */
    public void onEvent(HomeStatusChangedEvent event) {
        storeId = event.status.StoreId;
        // The rebuilt layout asks for the top-level categories (pid 0), which OnSuccess reads as
        // such only while currentCid is 0.
        currentCid = 0;

        // getView must be non-null here, so this relies on the view already having been created.
        ViewGroup rootView = (ViewGroup) getView();
        rootView.removeAllViews();
        rootView.addView(getSubLayout(getActivity().getLayoutInflater()));
    }

    /**
     * Adapter for the grade list layout: one row per entry in categories. Each row parses the
     * category's subCategories and shows them through a PullCategoryGridViewAdapter.
     */
    class GradeListViewAdapter extends BaseAdapter {
        public GradeListViewAdapter() { }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.ly_category3_item, null);
            }
            TextView titleTextView = ViewHolder.findViewById(convertView, R.id.categoryName);
            ImageView categoryBigImgView = (ImageView) ViewHolder.findViewById(convertView, R.id.categoryBigImgView);
            CustomerListView secondCategoryGV = (CustomerListView) ViewHolder.findViewById(convertView, R.id.secondCategoryGV);
            TextView showAllTV = (TextView) ViewHolder.findViewById(convertView, R.id.showAll);
            // Show-all carries the whole category as its tag, so cateClickListener opens a search
            // for it.
            showAllTV.setOnClickListener(cateClickListener);
            CategoryVo cate = categories.get(position);
            if (cate != null) {
                titleTextView.setText(cate.Name);
                showAllTV.setTag(cate);

                try {
                    // A new adapter is built on every bind, so a row always reflects the current
                    // clickedCate and isStretch; pullDownClickListener relies on this when it
                    // notifies this adapter.
                    secondCategoryGV.setAdapter(new PullCategoryGridViewAdapter(DataParser.getSubCategories(cate.subCategories)));
                } catch (HiDataException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageLoader.displayImage(cate.bigImageUrl, categoryBigImgView, longImageOption);

            }
            return convertView;
        }
    }

    /**
     * Grid adapter over whichever list it is given: all categories in the grid layout,
     * secondCategories in the subcategory layout.
     */
    class CategoryGridViewAdapter extends BaseAdapter {
        private List<CategoryVo> categories;

        public CategoryGridViewAdapter(List<CategoryVo> categoryVos) {
            categories = categoryVos;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The item layout is chosen only when a view is inflated; recycled views keep the
                // layout they were made with.
                if (layoutStatus == CATEGORY_LAYOUT_GRID_SUBCATEGORY) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.ly_category_grid_item, null);
                } else {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.ly_category_grid_item1, null);

                }
            }

            TextView titleTextView = ViewHolder.findViewById(convertView, R.id.tvTitle);
            ImageView imgView = (ImageView) ViewHolder.findViewById(convertView, R.id.imgPoster);
            CategoryVo cate = categories.get(position);
            if (cate != null) {
                titleTextView.setText(cate.Name);
                imageLoader.displayImage(cate.Picture, imgView, smallImageOption);
            }
            return convertView;
        }
    }

    /**
     * Lays out subcategories three to a row, with one shared pull-down grid under each row for
     * whichever of the three is open.
     */
    class PullCategoryGridViewAdapter extends BaseAdapter {
        private List<CategoryVo> categories;

        public PullCategoryGridViewAdapter(List<CategoryVo> categoryVos) {
            categories = categoryVos;
        }

        @Override
        public int getCount() {
            // Row count is the ceiling of size / 3. Example: 7 categories give 2 full rows plus 1
            // partial row, so 3.
            int count = (categories.size() / 3);
            if (categories.size() % 3 != 0) {
                count++;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, so no expand or arrow state from another row
            // carries over.
            View view = getActivity().getLayoutInflater().inflate(R.layout.second_category_grid_item, null);
            TextView titleTextView1 = ViewHolder.findViewById(view, R.id.categoryName1);
            TextView titleTextView2 = ViewHolder.findViewById(view, R.id.categoryName2);
            TextView titleTextView3 = ViewHolder.findViewById(view, R.id.categoryName3);
            ImageView slipdownImgView1 = (ImageView) ViewHolder.findViewById(view, R.id.slipdownImgView1);
            ImageView slipdownImgView2 = (ImageView) ViewHolder.findViewById(view, R.id.slipdownImgView2);
            ImageView slipdownImgView3 = (ImageView) ViewHolder.findViewById(view, R.id.slipdownImgView3);

            ImageView arrowImgView1 = (ImageView) ViewHolder.findViewById(view, R.id.arrow1);
            ImageView arrowImgView2 = (ImageView) ViewHolder.findViewById(view, R.id.arrow2);
            ImageView arrowImgView3 = (ImageView) ViewHolder.findViewById(view, R.id.arrow3);
            // The three cells share this grid, so an open cell's children show below the whole
            // row.
            MyGridView subCategoryGV = (MyGridView) ViewHolder.findViewById(view, R.id.subCategoryGV);


            CategoryVo cate = categories.get(position * 3);
            setCategoryTextView(titleTextView1, slipdownImgView1, arrowImgView1, cate, subCategoryGV);

            // Second and third cells exist only if their index is in range. Example with 7 items,
            // row 2: index 6 exists, while 7 and 8 do not, so those two cells are blanked.
            if (((position * 3) + 1) <= categories.size() - 1) {
                cate = categories.get((position * 3) + 1);
                setCategoryTextView(titleTextView2, slipdownImgView2, arrowImgView2, cate, subCategoryGV);
            } else {
                setCategoryTextView(titleTextView2, slipdownImgView2, arrowImgView2, null, subCategoryGV);
            }
            if (((position * 3) + 2) <= categories.size() - 1) {
                cate = categories.get((position * 3) + 2);
                setCategoryTextView(titleTextView3, slipdownImgView3, arrowImgView3, cate, subCategoryGV);
            } else {
                setCategoryTextView(titleTextView3, slipdownImgView3, arrowImgView3, null, subCategoryGV);
            }

            return view;
        }

        /**
         * A null category blanks the cell. Otherwise the cell's parent view is tagged with the
         * category and opens a search on tap; for a category with children that tap action is
         * replaced by the pull-down toggle.
         */
        private void setCategoryTextView(TextView textView, ImageView slipdownImgView
                , ImageView arrowImg, CategoryVo cate, MyGridView subCategoryGV) {
            if (cate == null) {
                textView.setText(null);
                textView.setTag(null);

            } else {
                View parent = (View) textView.getParent();
                parent.setOnClickListener(cateClickListener);
                textView.setText(cate.Name);
                parent.setTag(cate);

                if (cate.HasChildren) {

                    slipdownImgView.setVisibility(View.VISIBLE);
                    try {
                        // The parent category goes first in the list, so
                        // SubCategoryGridViewAdapter's fixed label at position 0 searches the
                        // whole parent.
                        List<CategoryVo> subCategories = new ArrayList<>();
                        subCategories.add(cate);
                        subCategories.addAll(DataParser.getSubCategories(cate.subCategories));
                        // The grid opens only for the cell last tapped, and only while isStretch
                        // is true; showSubcategoryGV then points to this row's grid.
                        if (clickedCate != null && clickedCate.Cid.equals(cate.Cid) && isStretch == true) {
                            slipdownImgView.setImageResource(R.drawable.icon_slipdown_up);
                            subCategoryGV.setVisibility(View.VISIBLE);
                            subCategoryGV.setAdapter(new SubCategoryGridViewAdapter(subCategories));
                            showSubcategoryGV = subCategoryGV;
                            arrowImg.setVisibility(View.VISIBLE);

                        } else if (subCategoryGV != showSubcategoryGV) {
                            ((View) arrowImg.getParent()).setVisibility(View.GONE);
                            slipdownImgView.setImageResource(R.drawable.icon_slipdown);
                            arrowImg.setVisibility(View.INVISIBLE);
                        } else {
                            slipdownImgView.setImageResource(R.drawable.icon_slipdown);
                            arrowImg.setVisibility(View.INVISIBLE);

                        }
                        ((View) arrowImg.getParent()).setVisibility(subCategoryGV.getVisibility());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    parent.setOnClickListener(pullDownClickListener);
                } else {
                    slipdownImgView.setVisibility(View.GONE);
                    // A childless cell sets an empty adapter only if none is set, so it does not
                    // replace the children an earlier cell in the same row opened.
                    if (subCategoryGV.getAdapter() == null) {
                        subCategoryGV.setAdapter(new SubCategoryGridViewAdapter(new ArrayList<CategoryVo>()));
                    }

                }
            }
        }
    }

    /**
     * Grid of subcategory labels shown under an expanded row. Each label carries its category as a
     * tag and opens a search through cateClickListener. Position 0 shows a fixed label instead of
     * its name.
     */
    class SubCategoryGridViewAdapter extends BaseAdapter {
        private List<CategoryVo> categories;

        public SubCategoryGridViewAdapter(List<CategoryVo> categoryVos) {
            categories = categoryVos;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.simple_grid_item, null);

            }

            TextView titleTextView = ViewHolder.findViewById(convertView, R.id.tvTitle);
            titleTextView.setVisibility(View.VISIBLE);
            CategoryVo cate = categories.get(position);
            if (cate != null) {
                titleTextView.setText(position == 0 ? "全部" : cate.Name);
                titleTextView.setTag(cate);
                titleTextView.setOnClickListener(cateClickListener);
            }
            return convertView;
        }
    }

    /**
     * Toggles the pull-down for the tapped cell: tapping the same category again flips isStretch,
     * and tapping another opens it. Example: tap A opens, tap A again closes, tap B opens B. Rows
     * then rebind through gradeListViewAdapter, and setCategoryTextView applies the new state.
     */
    private View.OnClickListener pullDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CategoryVo cate = (CategoryVo) v.getTag();
            // The row's shared grid is found through the cell's grandparent, which is the row
            // view.
            MyGridView subCategoryGV = (MyGridView) ViewHolder.findViewById((View) v.getParent().getParent(), R.id.subCategoryGV);
            if (clickedCate != null && cate.Cid.equals(clickedCate.Cid)) {
                isStretch = !isStretch;
            } else
                isStretch = true;
            clickedCate = cate;
            showSubcategoryGV = subCategoryGV;
            try {
                subCategoryGV.setAdapter(new SubCategoryGridViewAdapter(DataParser.getSubCategories(cate.subCategories)));
                gradeListViewAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private View.OnClickListener cateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Untagged views, such as cleared cells, are ignored.
            Object tag = v.getTag();
            if (tag != null) {
                CategoryVo cate = (CategoryVo) tag;
                goSearch(cate);
            }
        }
    };


    /**
     * Store-list mode with no chosen store searches across all stores by category id. Otherwise
     * the search is limited to storeId, which may be null.
     */
    private void goSearch(CategoryVo categoryVo) {
        if (Preferences.getHomeStatus().equals("storeList") && StringUtil.isEmpty(storeId)) {
            // Store list mode without a chosen store: search across all stores
            Intent intent = new Intent(getActivity(), StoresSearchProductActivity.class);
            intent.putExtra("category_id", categoryVo.Cid);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(getActivity(), SearchProductActivity.class);
        intent.putExtra("search_category", categoryVo.Cid);
        intent.putExtra("INTENT_PARAM_STORE_ID", storeId);
        startActivity(intent);
    }

    /**
     * Left-hand list of top-level category names for the product and subcategory layouts; an
     * item's id is its position in categories.
     */
    class ListViewAdapter extends BaseAdapter {
        public ListViewAdapter() {
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.ly_category_list_item, null);
            }

            TextView titleTextView = ViewHolder.findViewById(convertView, R.id.tvTitle);
            CategoryVo cate = categories.get(position);
            if (cate != null) titleTextView.setText(cate.Name);

            return convertView;
        }
    }


    /**
     * Product rows for the right-hand list. Binding stamps the current storeId onto each product
     * and tags the add-to-cart button with it, giving the button the current store's product.
     */
    class ProductListViewAdapter extends BaseAdapter {
        public ProductListViewAdapter() {
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.category_product_item, null);
            }
            ProductVo productVo = products.get(position);
            productVo.StoreId = storeId;
            TextView nameTV = ViewHolder.findViewById(convertView, R.id.productNameTV);
            TextView priceTV = ViewHolder.findViewById(convertView, R.id.priceTV);
            TextView saleCountTV = ViewHolder.findViewById(convertView, R.id.saleCountTV);
            ImageButton addToCartBtn = (ImageButton) ViewHolder.findViewById(convertView, R.id.addCartBtn);
            // A new listener is attached on every bind; the product it acts on comes from the
            // button's tag, which is set below.
            addToCartBtn.setOnClickListener(new OnAddToCartButtonClickListener(getActivity()));
            ScaleImageView avatarImageView = (ScaleImageView) ViewHolder.findViewById(convertView, R.id.iconImgView);

            if (productVo != null) {
                nameTV.setText(productVo.Name);
                priceTV.setText("￥" + productVo.Price);
                saleCountTV.setText("销量:" + productVo.SaleCount);
                imageLoader.displayImage(productVo.Picture, avatarImageView, option);
                addToCartBtn.setTag(productVo);
            }

            return convertView;
        }
    }


    /**
     * The top search bar opens search history for the current store, and adds the cross-store flag
     * under the same store-list condition goSearch uses.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SearchHistoryActivity.class);
            intent.putExtra("INTENT_PARAM_STORE_ID", storeId);
            if (Preferences.getHomeStatus().equals("storeList") && StringUtil.isEmpty(storeId)) {
                intent.putExtra(SearchHistoryActivity.INTENT_PARAM_GOTO_STORES_SEARCH, true);
            }
            startActivity(intent);
        }
    };
}
