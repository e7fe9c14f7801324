/*
 * Runs a two-level pick with one activity class. The companyId extra decides whether an instance
 * lists companies or stores, which also picks its layout, header views and API call. loadData
 * fetches the list, fills in missing sort letters, sorts by pinyin and hands the rows to the
 * adapter on the UI thread. Every instance registers for SelectCompanyStoreSuccess in preOnCreate
 * and unregisters in onDestroy, so one fire closes both steps together.
 */
package com.dorrero.FangMengTong.Main.Mine.Register;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Common.CitySelectorWindow;
import com.dorrero.FangMengTong.Domain.Store;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.sortlistview.CharacterParser;
import com.dorrero.FangMengTong.sortlistview.PinyinComparator;
import com.dorrero.FangMengTong.sortlistview.SideBar;
import com.dorrero.FangMengTong.sortlistview.SortAdapter;
import com.dorrero.FangMengTong.sortlistview.SortModel;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.KVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Picks a company of the chosen city, then one of its stores, each from a list sorted by pinyin
 * initial with a letter side bar and a keyword search. The store step is this activity opened
 * again with the company's "companyId" and "companyName" extras. The "from" extra says what a
 * store pick does: "register" opens SubmitRegisterActivity with the store's code, "changeStore"
 * moves the logged-in user to the store and fires KVOLoginSuccess so the open screens reload the
 * profile. Both end with SelectCompanyStoreSuccess, which closes every step.
 */
public class SelectCompanyActivity extends IDLActivity implements KVO.Observer,
		CitySelectorWindow.CitySelectorWindowListener, AdapterView.OnItemClickListener {

	/**
	 * Read once from the extras and handed unchanged to the store step, so that step's click knows
	 * which flow it serves.
	 */
	private String from;
	/**
	 * Null on the company step and set on the store step; most branches test this field.
	 */
	private String companyId;
	private String companyName;
	/**
	 * Used only on the company step: it starts as the session city and follows the city picker.
	 */
	private String cityCode;
	private EditText filterEdit;
	private ListView listView;
	private SortAdapter adapter;
	private CharacterParser characterParser = CharacterParser.getInstance();
	private PinyinComparator pinyinComparator = new PinyinComparator();

	@Override
	protected int getLayoutResId() {
		// Depends on companyId, so it gives the right layout only when called after preOnCreate
		// has read the extras.
		return companyId == null ? R.layout.activity_select_company : R.layout.activity_select_store;
	}

	@Override
	protected void preOnCreate() {
		hideTitlebar();
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so every caller must send a
		// Bundle.
		from = extras.getString("from");
		companyId = extras.getString("companyId");
		companyName = extras.getString("companyName");
		FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.SelectCompanyStoreSuccess, this);
	}

	@Override
	protected void postOnCreate() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the company step has a city header and picker; the store step shows the company
		// name instead.
		if (companyId == null) {
			City city = Session.getInstance().getCity();
			cityCode = city.getCode();
			((TextView) findViewById(R.id.cityName)).setText(city.getName());
			findViewById(R.id.selectCity).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CitySelectorWindow citySelectorWindow = new CitySelectorWindow();
					citySelectorWindow.setCitySelectorWindowListener(SelectCompanyActivity.this);
					citySelectorWindow.show(SelectCompanyActivity.this);
				}
			});
		} else {
			((TextView) findViewById(R.id.company_name)).setText(companyName);
		}

		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// -1 means no row starts with that letter, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		filterEdit = (EditText) findViewById(R.id.filter_edit);
		filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, not only search, reruns the query with the current text;
				// returning true stops the default action from also running.
				loadData();
				hideSoftKeyboard();
				return true;
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		// The adapter starts empty; loadData replaces its rows when each reply arrives.
		adapter = new SortAdapter(this, new ArrayList<SortModel>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadData();
	}

	/**
	 * Loads the companies of cityCode, or the stores of companyId, that match the search text.
	 */
	private void loadData() {
		String keyword = filterEdit.getText().toString().trim();
		BaseApiCallback callback = new BaseApiCallback(this) {
			@Override
			public void onSucceed(int statusCode, ApiResponse apiResponse) {
				List<Map<String, Object>> items = (List<Map<String, Object>>) apiResponse.getBizDataMap().get("items");
				final List<SortModel> rest = new ArrayList<SortModel>();
				// Each row becomes a Company on the company step or a Store on the store step;
				// both implement SortModel.
				for (Map<String, Object> map : items) {
					rest.add(companyId == null ? new Company(map) : Store.fromMap(map));
				}
				for (SortModel model : rest) {
					// A missing letter is the first pinyin letter of the name; one outside A-Z
					// becomes "#". Blank names stay without a letter.
					if (model.getSortLetters() == null || model.getSortLetters().trim().length() == 0) {
						if (model.getName() != null && model.getName().trim().length() > 0) {
							// For example, a spelling that begins with "b" gives "B", and one that
							// begins with "1" gives "#".
							String letter = characterParser.getSpelling(model.getName().trim()).substring(0, 1).toUpperCase();
							model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
						}
					}
				}
				// The list is sorted before the post, so only the finished list reaches the
				// adapter.
				Collections.sort(rest, pinyinComparator);
				// The adapter is only touched on the main thread; if the callback already runs
				// there, the Runnable runs at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.updateListView(rest);
					}
				});
			}
		};
		if (companyId == null) {
			ApiInvoker.getInstance().loadCompanys(cityCode, null, keyword, callback);
		} else {
			ApiInvoker.getInstance().loadStores(companyId, keyword, callback);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		if (companyId == null) {
			// The row is a Company only on the company step, so this cast matches the branch.
			Company company = (Company) adapter.getItem(position);
			bundle.putString("from", from);
			bundle.putString("companyId", company.companyId);
			bundle.putString("companyName", company.companyName);
			// Opens this same activity again with companyId set; the new instance becomes the
			// store step.
			gotoActivity(SelectCompanyActivity.class, bundle);
		} else if ("register".equals(from)) {
			bundle.putString("storeCode", ((Store) adapter.getItem(position)).getStoreCode());
			gotoActivity(SubmitRegisterActivity.class, bundle);
		} else {
			// Any from other than register, including null, takes the change-store path.
			changeStore((Store) adapter.getItem(position));
		}
	}

	private void changeStore(final Store store) {
		ApiInvoker.getInstance().updateUserStore(store.getStoreId(), new BaseApiCallback(this) {
			@Override
			public void onSucceed(int statusCode, ApiResponse apiResponse) {
				// The current user is changed in place and passed back to login with the same
				// token, so only the store and company names differ.
				User user = Session.getInstance().getCurrentUser();
				user.setStoreName(store.getStoreName());
				// companyName comes from this step's extras, not from the store row.
				user.setCompanyName(companyName);
				Session.getInstance().login(user, Session.getInstance().getToken());
				FmtApplication.getInstance().getKvo().fire(KVOEvents.KVOLoginSuccess, user, Session.getInstance().getToken());
				// Fired after KVOLoginSuccess, so listeners see the new user before the steps
				// finish; onEvent here ignores the -1 argument.
				FmtApplication.getInstance().getKvo().fire(KVOEvents.SelectCompanyStoreSuccess, -1);
			}
		});
	}

	@Override
	public void onCitySelected(CitySelectorWindow citySelectorWindow, City city) {
		citySelectorWindow.dismiss();
		cityCode = city.getCode();
		((TextView) findViewById(R.id.cityName)).setText(city.getName());
		loadData();
	}

	/**
	 * Only SelectCompanyStoreSuccess is observed: a store was chosen, so this step closes.
	 */
	public void onEvent(String event, Object... args) {
		// A step may already be finishing, for example after back was pressed, so finish is not
		// called twice.
		if (!this.isFinishing()) {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in preOnCreate, so a finished step no longer receives the
		// event.
		FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.SelectCompanyStoreSuccess, this);
	}

	/**
	 * A row of the "companys" reply.
	 */
	static class Company implements SortModel {
		String companyId;
		String companyName;
		/**
		 * Starts as the server's firstLetter, which may be missing; loadData then fills it in from
		 * the name.
		 */
		String firstLetter;

		Company(Map<String, Object> map) {
			companyId = (String) map.get("companyId");
			companyName = (String) map.get("companyName");
			firstLetter = (String) map.get("firstLetter");
		}

		public void setName(String name) {
			companyName = name;
		}

		public void setSortLetters(String sortLetters) {
			firstLetter = sortLetters;
		}

		public String getName() {
			return companyName;
		}

		public String getSortLetters() {
			return firstLetter;
		}
	}
}
