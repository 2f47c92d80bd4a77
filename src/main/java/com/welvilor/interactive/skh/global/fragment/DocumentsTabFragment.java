/*
 * Builds the tabbed documents screen for the event stored in the session. init reads the event id
 * and auth token, then either POSTs to GET_DOCUMENTS when online or reads cached JSON from Realm
 * when offline. A successful response is first cached under the event id and then given to
 * loadData. loadData parses a JSON array and makes one DocumentsFragment tab per element. The
 * Realm instance is opened in init and closed in onDestroy, and the network callback checks
 * getActivity before it touches that Realm.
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
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.DocumentItem;
import com.welvilor.interactive.skh.global.structure.Realm.DocumentsItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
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

public class DocumentsTabFragment extends PermissionFragment{
	
	private Realm mRealm;
	private FirebaseAnalytics mFirebaseAnalytics;

	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * loadData inserts each title at index i and reads it back at i, so each tab gets the title of
	 * its own JSON element.
	 */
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
		view = inflater.inflate(R.layout.fragment_document_tab, container, false);
		setHasOptionsMenu(true);
		init();
		return view;
	}

	private void init(){
		// Checks the item at index 3 of the activity's static navigation menu;
		// SingleEventActivity.navigationView must already be set, or this call throws.
		SingleEventActivity.navigationView.getMenu().getItem(3).setChecked(true);
		if(getActivity()!=null)
			getActivity().setTitle(getString(R.string.nav_documents));
		
		session = new SessionManager(getActivity());
		event_id = session.getEventId().get("event_id");
		token = session.getDetails().get("authToken");
		
		viewPager = (ViewPager) view.findViewById(R.id.viewpager_documents);
		tabLayout = (TabLayout) view.findViewById(R.id.tabs_documents);
		// Reuses the Realm if init runs again on a recreated view, because it is closed only in
		// onDestroy, not when the view goes away.
		if(mRealm == null) mRealm = getRealmInstance();
		
		// Online, a progress dialog runs until the request ends; offline, the cached copy is shown
		// together with a short toast.
		if(ConnectionDetector.isNetworkAvailable(getActivity()))
			GetDocumentsData();
		else{
			GetOfflineData();
			Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
		}
		
		// Obtained after the data load starts; onResume uses it, and onResume runs only after
		// onCreateView has called init.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	}
	private void GetDocumentsData(){
		Map<String, String> params = new HashMap<>();
		params.put("eventId", event_id);
		showProgressDialog();
		ApiCalling.apiCall(getActivity(), Url.GET_DOCUMENTS, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
			@Override
			public void onSuccess(int statusCode, String response, String url) {
				dismissProgressDialog();
				// A response after onDestroy finds no activity and the Realm closed.
				if(getActivity()==null)
					return;
				// The raw response is cached before parsing, so the stored copy is replaced even
				// when it later fails to parse as a JSON array.
				storeDataOffline(response);
				loadData(response);
			}

			@Override
			public void onError(int statusCode, VolleyError error) {
				dismissProgressDialog();
				Snackbar.showErrorSnackbar(view, error);
			}
		});
	}
	private void GetOfflineData(){
		// Looks up the cache row whose event_id matches; null means this event was never stored,
		// which shows the long toast.
		DocumentsItemRealm item = realmFunctions.getValue(mRealm, DocumentsItemRealm.class, "event_id", event_id);
		if(item!=null)
			loadData(item.getJson());
		else{
			Toast.makeText(getActivity(), "No offline data available", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Upserts the cache: creates a new row when none exists for this event, otherwise overwrites
	 * its JSON. Both branches write inside their own begin/commit transaction, which Realm
	 * requires for changes to managed objects.
	 */
	private void storeDataOffline(String response){
		DocumentsItemRealm item = realmFunctions.getValue(mRealm, DocumentsItemRealm.class, "event_id" , event_id);
		if(item==null){
			mRealm.beginTransaction();
			DocumentsItemRealm realmitem = mRealm.createObject(DocumentsItemRealm.class); 
			realmitem.setEvent_id(event_id);
			realmitem.setJson(response);
			mRealm.commitTransaction();
		} else {
			mRealm.beginTransaction();
			item.setEvent_id(event_id);
			item.setJson(response);
			mRealm.commitTransaction();
		}
	}

	private void loadData(@NonNull String json){
		// Builds child fragments with getChildFragmentManager, which needs an attached fragment,
		// so a late callback on a detached fragment returns here.
		if(!isAdded())
			return;

		ViewPagerAdapter_documents adapter = new ViewPagerAdapter_documents(getChildFragmentManager());
		try {
			JSONArray array = new JSONArray(json);
			// An empty array shows DialogMessage, but the code still installs an empty adapter
			// below, leaving the pager with no tabs.
			if(array.length()==0){
				if(getActivity()!=null) {
					DialogMessage errorMsg = new DialogMessage(getActivity());
					errorMsg.show();
				}
			}

			// For an array of two objects, two DocumentsFragment tabs are added, each titled by
			// its element's headerTitle and given that element's document list.
			for (int i = 0; i < array.length(); i++) {
				JSONObject document = array.getJSONObject(i);
				DocumentItem item = new DocumentItem(document);
				tab_header.add(i, item.headerTitle);
				DocumentsFragment fragment = new DocumentsFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("arraylist", item.list);
				fragment.setArguments(bundle);
				adapter.addFragment(fragment, tab_header.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewPager.setAdapter(adapter);
		// TabLayout creates its tabs from the adapter's getPageTitle values.
		tabLayout.setupWithViewPager(viewPager);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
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
			// Replaces the activity's R.id.frame content and adds the change to the back stack, so
			// Back returns to this documents screen.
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
		if(getActivity()==null) {
			return;
		}
		mFirebaseAnalytics.setCurrentScreen(getActivity(), "DocumentsFragment", null);
		getActivity().setTitle(getString(R.string.nav_documents));
	}
	
	@Override
	public void onDestroy() {
		// The Realm is closed before super.onDestroy; a network response that arrives later sees
		// getActivity return null and skips the cache write.
		if (mRealm != null) {
			mRealm.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Keeps pages and titles in two parallel lists. addFragment appends to both, so index i always
	 * pairs a fragment with its title.
	 */
	class ViewPagerAdapter_documents extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter_documents(FragmentManager manager) {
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
