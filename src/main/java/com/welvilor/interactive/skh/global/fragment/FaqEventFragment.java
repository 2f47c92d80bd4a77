/*
 * Shows one FAQ tab's entries in a vertical RecyclerView, using the list that
 * FAQTabFragment.loadData puts under the "arraylist" argument. Rows are inflated from
 * row_expandable and bound through ExpandableHolder by the shared RecyclerViewAdapter. The click
 * listener body is empty, so this fragment runs no code of its own when a row is tapped.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.ExpandableHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.ExpandableItem;

import java.util.ArrayList;

public class FaqEventFragment extends PermissionFragment{
	
	View view;
	LinearLayoutManager ll_manager;
	
	RecyclerView rv_faq;
	RecyclerViewAdapter adapter_faq;

	@SuppressWarnings("unchecked")
	ArrayList<ExpandableItem.ExpandableTabItem> list = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_faq_event, container, false);
		init();
		return view;
	}
	
	/**
	 * Called from onCreateView after inflation, since findViewById below depends on view.
	 */
	private void init(){
		if(getArguments()!=null)
			list = (ArrayList<ExpandableItem.ExpandableTabItem>)getArguments().getSerializable("arraylist");
		
		ll_manager = new LinearLayoutManager(getActivity());
		ll_manager.setOrientation(LinearLayoutManager.VERTICAL);
		
		rv_faq = (RecyclerView)view.findViewById(R.id.rv_faq);
		rv_faq.setLayoutManager(ll_manager);
		
		adapter_faq = new RecyclerViewAdapter(getActivity(),list, new RecyclerViewHolderCallBack() {
			@Override
			public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// Each row is inflated against its parent without attaching, which lets the
				// RecyclerView add it itself.
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_expandable, parent, false);
				return new ExpandableHolder(v);
			}
		}, new RecyclerItemClickListener() {
			@Override
			public void onRecyclerItemClicked(RecyclerViewHolder holder, Object item, int position) {
				
			}
		});
		rv_faq.setAdapter(adapter_faq);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
	}
}
