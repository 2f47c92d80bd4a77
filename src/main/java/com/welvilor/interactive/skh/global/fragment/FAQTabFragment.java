/*
 * Builds the tabbed FAQ screen for the event stored in the session. Data comes either from a POST
 * to GET_FAQs or, when offline, from Realm. loadData parses a JSON array and caches it only after
 * the parse of the array succeeds. It then adds one FaqEventFragment tab per element, passing that
 * element's tab items under "arraylist". The Realm is opened in init and closed in onDestroy. The
 * menu offers the chat list or an enquiry screen.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.chat.activity.ChatUserListActivity;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.ExpandableItem;
import com.welvilor.interactive.skh.global.structure.Realm.FAQsItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.Log;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQTabFragment extends PermissionFragment{

	private Realm mRealm;
	private FirebaseAnalytics mFirebaseAnalytics;

	private TabLayout tabLayout;
	private ViewPager viewPager;
	@SuppressWarnings("unchecked")
	ArrayList<ExpandableItem.ExpandableTabItem> list = new ArrayList<>();
	ArrayList<String> tab_header = new ArrayList<>();

	String event_id, token;

	View view;
	SessionManager session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_faq_tab, container, false);
		setHasOptionsMenu(true);
		init();
		return view;
	}
	
	private void GetFaqData(){

		Map<String, String> params = new HashMap<>();
		params.put("eventId", event_id);
		showProgressDialog();
		// The progress dialog shown above is dismissed in both callbacks; a null response body
		// dismisses it but loads nothing.
		ApiCalling.apiCall(getActivity(), Url.GET_FAQs, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
			@Override
			public void onSuccess(int statusCode, String response, String url) {
				dismissProgressDialog();
				if(response!=null)
          loadData(response);
			}

			@Override
			public void onError(int statusCode, VolleyError error) {
				dismissProgressDialog();
				Snackbar.showErrorSnackbar(view, error);
			}
		});
	}
	private void init(){	
		// Checks the item at index 8 of the activity's static navigation menu, so that menu must
		// have at least nine items.
		SingleEventActivity.navigationView.getMenu().getItem(8).setChecked(true);
		getActivity().setTitle(getString(R.string.nav_faqs));
		session = new SessionManager(getActivity());
		event_id = session.getEventId().get("event_id");
		token = session.getDetails().get("authToken");
		
		viewPager = (ViewPager) view.findViewById(R.id.viewpager_faq);
		tabLayout = (TabLayout) view.findViewById(R.id.tabs_faq);
		// A new Realm is opened each time init runs; onDestroy closes only the last one held in
		// mRealm.
		mRealm = getRealmInstance();
		if(ConnectionDetector.isNetworkAvailable(getActivity()))
			GetFaqData();
		else{
			GetOfflineData();
			Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
		}
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	}
	/**
	 * Nothing is shown when no row exists for this event; the toast appears only when a row exists
	 * whose JSON is null.
	 */
	private void GetOfflineData(){
		FAQsItemRealm item = realmFunctions.getValue(mRealm, FAQsItemRealm.class, "event_id" , event_id);
		if(item!=null){
			String json = item.getJson();
			if(json!=null)
				loadData(json);
			else
				Toast.makeText(getActivity(), "No offline data available", Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadData(@NonNull String json){
		if(!isAdded())
			return;

		ViewPagerAdapter_faq adapter = new ViewPagerAdapter_faq(getChildFragmentManager());
		try {
			JSONArray jsonArray = new JSONArray(json);
			// Stored only after new JSONArray succeeds, so text that is not a JSON array is never
			// cached; offline loads write the same JSON back.
			storeOfflineData(json);
			// An array of three objects yields three tabs, each titled by its element's
			// headerTitle.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ExpandableItem item = new ExpandableItem(jsonObject);
				tab_header.add(i, item.headerTitle);
				FaqEventFragment fragment = new FaqEventFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("arraylist", item.tabItemList);
				fragment.setArguments(bundle);
				adapter.addFragment(fragment, tab_header.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, replacing any earlier adapter with the partially filled
		// one.
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
	}
	/**
	 * Upserts the cache row for this event: creates it when missing, otherwise overwrites its
	 * JSON, each inside a begin/commit transaction.
	 */
	private void storeOfflineData(@NonNull String json){
		FAQsItemRealm item = realmFunctions.getValue(mRealm, FAQsItemRealm.class, "event_id" , event_id);
		if(item==null){
			mRealm.beginTransaction();
			FAQsItemRealm realmitem = mRealm.createObject(FAQsItemRealm.class); 
			realmitem.setEvent_id(event_id);
			realmitem.setJson(json);
			mRealm.commitTransaction();
		}else{
			mRealm.beginTransaction();
			item.setEvent_id(event_id);
			item.setJson(json);
			mRealm.commitTransaction();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Logs only when the fragment becomes visible to the user.
		if(isVisibleToUser) {
			Log.e("FaqTab", "Called");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		MenuItem chatItem = menu.findItem(R.id.action_chat);
		// Before init sets session, the chat item keeps the visibility given in the menu resource.
		if(session!=null)
			chatItem.setVisible(session.isChatEnabled());
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_chat) {
			startActivity(new Intent(getActivity(), ChatUserListActivity.class));
		} else if (id == R.id.action_message) {
			// Replaces the activity's R.id.frame content and records it on the back stack as
			// "Enquiry", so Back returns here.
			EnquiryFragment fragment = new EnquiryFragment();
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frame, fragment);
			transaction.addToBackStack("Enquiry");
			transaction.commit();
			
			getActivity().setTitle(getString(R.string.nav_enquiry));
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(getActivity()==null)
			return;
		
		mFirebaseAnalytics.setCurrentScreen(getActivity(), "FAQTabFragment", null);
		getActivity().setTitle(getString(R.string.nav_faqs));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed after super.onDestroy; a network response arriving later still reaches loadData,
		// where isAdded stops it.
		mRealm.close();
	}
	
	/**
	 * Parallel lists of pages and titles; addFragment appends to both so each index pairs a
	 * fragment with its title.
	 */
	class ViewPagerAdapter_faq extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter_faq(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
}
