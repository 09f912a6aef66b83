/*
 * Keeps past search keywords in this activity's private preferences, stored as a count under
 * "RecCount" plus one string per index under "rec_0", "rec_1" and so on. It lists them with a
 * "delete all" footer and starts a product search for a typed or tapped keyword. initData reads
 * the stored keywords into keys and relies on the list view and footer that initViews creates.
 * goSearch appends the typed keyword, rewrites the whole store through saveHistory and hands off
 * to findKey, which picks the result screen from the intent and finishes this one. Row and bulk
 * deletes change keys and the preferences together, so the two stay in step.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.products;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.activities.SearchProductActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenu;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryActivity extends BaseActivityWithMenu {
	protected static final String TAG = "SearchHistory";
	/**
	 * Intent extra key: when true, findKey opens StoresSearchProductActivity instead of
	 * SearchProductActivity. StoresSearchProductActivity sets it when it sends the user back here.
	 */
	public static String INTENT_PARAM_GOTO_STORES_SEARCH = "INTENT_PARAM_GOTO_STORES_SEARCH";
	
	private ListView historyListView;
	private HistoryAdapter adapter;
	
	private SharedPreferences historyPreferences;
	/**
	 * In-memory copy of the stored keywords in stored order. List positions index straight into it
	 * because the footer sits after the rows.
	 */
	private List<String> keys;
	private TextView searchHistoryListFooterTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_history);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.imgMore:
			showMenu(v);	
			break;
		case R.id.textview_fotter_text://删除全部
			clearHistory();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {		
		View footer = getLayoutInflater().inflate(R.layout.list_footer, null);
		searchHistoryListFooterTextView = (TextView)footer.findViewById(R.id.textview_fotter_text);
		searchHistoryListFooterTextView.setText("删除全部");
		searchHistoryListFooterTextView.setOnClickListener(this);
		
		findViewById(R.id.imgBack).setOnClickListener(this);
		historyListView = (ListView)findViewById(R.id.historyListView);
		// The footer is added as not selectable, so tapping it does not reach the item click
		// listener. Only its text view's click runs clearHistory.
		historyListView.addFooterView(footer, null, false);
		findViewById(R.id.imgSearch).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goSearch();				
			}
		});
		((EditText)findViewById(R.id.etSearch)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){ 
					goSearch();
				} 	
				// Returning false lets the editor's default handling of the action continue after
				// goSearch.
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		// getPreferences gives a file tied to this activity class, so the history is separate from
		// other activities' preferences.
		this.historyPreferences = this.getPreferences(MODE_PRIVATE);
		int iRecCount = historyPreferences.getInt("RecCount", 0);
		keys = new ArrayList<String>();
		for (int i = 0; i < iRecCount; i++) {
			String strHistory = historyPreferences.getString("rec_"
							+ i, "");
			// Empty entries are skipped. For example, RecCount 3 with rec_1 missing yields two
			// keywords.
			if(!strHistory.isEmpty())
				keys.add(strHistory);
		}
		
		// The branch tests the stored count, not keys.size(), so the adapter and item listener are
		// set up only when RecCount is above zero.
		if(iRecCount > 0){
			adapter = new HistoryAdapter();			
			historyListView.setAdapter(adapter);
			historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String key = keys.get(position);
					findKey(key);
				}
	
			});
			
			searchHistoryListFooterTextView.setVisibility(View.VISIBLE);			
		}
		else{
			searchHistoryListFooterTextView.setVisibility(View.GONE);
		}
	}
	
	private void clearHistory(){
		Dialog confirmDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name).setMessage(R.string.dialog_title_search)
				.setPositiveButton(R.string.button_title_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								searchHistoryListFooterTextView.setVisibility(View.GONE);
								SharedPreferences.Editor editor = historyPreferences.edit();										
								// clear also removes RecCount, so the next initData reads a count
								// of 0.
								editor.clear();
								editor.commit();
								keys.clear();
								adapter.notifyDataSetChanged();
							}
						}).setNegativeButton(R.string.button_title_cancel, null).create();
		confirmDialog.setCancelable(false);
		confirmDialog.show();
	}
	
	private void saveHistory(){
		SharedPreferences.Editor editor = historyPreferences.edit();
		// The editor is cleared first so stale indexes disappear. For example, deleting one of
		// three keywords writes rec_0, rec_1 and RecCount 2, and the old rec_2 is dropped.
		editor.clear();
		int count = keys.size();
		editor.putInt("RecCount", count);
		for (int i = 0; i < count; i++) {
			editor.putString("rec_" + i,
					keys.get(i));
		}		
		editor.commit();
	}

	private void goSearch() {
		String keyword= ((EditText) findViewById(R.id.etSearch)).getText().toString();
		// Keywords already in the list are not added again; new ones go to the end. An empty
		// keyword is saved but skipped on the next load.
		if (!keys.contains(keyword))
			keys.add(keyword);
		saveHistory();
		
		findKey(keyword);			
	}
	
	private void findKey(String key){
		Intent intent = null;
		boolean isGoToStoresSearch = getIntent().getBooleanExtra(INTENT_PARAM_GOTO_STORES_SEARCH, false);
		if(isGoToStoresSearch){
			intent = new Intent(this,StoresSearchProductActivity.class);
			intent.putExtra(StoresSearchProductActivity.INTENT_PARAM_KEYWORD, key);
			// The category id from this activity's own intent is passed on unchanged, so a new
			// store search keeps the category.
			intent.putExtra(StoresSearchProductActivity.INTENT_PARAM_CATEGORY_ID, getIntent().getStringExtra(StoresSearchProductActivity.INTENT_PARAM_CATEGORY_ID));			
		}
		else{
			String storeId = getIntent().getStringExtra("INTENT_PARAM_STORE_ID");
			intent = new Intent(this, SearchProductActivity.class);
			intent.putExtra("search_keyword", key);
			
			if (storeId != null) {
				intent.putExtra("INTENT_PARAM_STORE_ID", storeId);
			}
		}
		
		startActivity(intent);
		// Finishing here means Back from the results screen skips the history screen.
		finish();
	}
	
	/**
	 * Reads keys directly, so every change to keys must be followed by notifyDataSetChanged. Item
	 * ids are the positions.
	 */
	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public Object getItem(int position) {
			return keys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				convertView=getLayoutInflater().inflate(R.layout.search_history_item,null);
			}
			((TextView)ViewHolder.findViewById(convertView, R.id.historyTextView)).setText(keys.get(position));
			
			// The row position is stored as the tag at bind time, so a recycled view's delete
			// button removes the row it currently shows.
			ViewHolder.findViewById(convertView, R.id.deleteButtonView).setTag(position);
			ViewHolder.findViewById(convertView, R.id.deleteButtonView).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					// pos is an int, so this removes by index rather than by value.
					keys.remove(pos);
					saveHistory();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
	}
	
}
