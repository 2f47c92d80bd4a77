/*
 * Shows one tab's documents in a vertical RecyclerView, using the list that
 * DocumentsTabFragment.loadData puts under the "arraylist" argument. Tapping a row walks every URL
 * of that document in order. For each URL it takes the last path segment as the file name, then
 * opens the local copy if that name already exists, or passes the URL and name to FileHandler. The
 * fields total, current and s_filename are overwritten on each pass and keep the values of the
 * last URL handled.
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
import com.welvilor.interactive.skh.global.holder.DocumentsHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.Document;
import com.welvilor.interactive.skh.global.utility.AsyncFileDownload;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.FileHandler;

import java.util.ArrayList;

public class DocumentsFragment extends PermissionFragment{

	View view;
	LinearLayoutManager ll_manager;
	RecyclerView rv_documents;
	RecyclerViewAdapter adapter_documents;

	/**
	 * Stays an empty list only when the fragment has no arguments at all; when arguments exist,
	 * whatever is stored under "arraylist" replaces it.
	 */
	ArrayList<Document> list_documents = new ArrayList<>();
	String s_filename = "";
	/**
	 * Set by the click loop: after a tap on a document with 3 URLs, total is 3 and current ends at
	 * 2.
	 */
	int total, current;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_documents, container, false);
		init();
		return view;
	}
	
	/**
	 * Runs from onCreateView after the layout is inflated, because findViewById below needs view.
	 */
	private void init(){
		
		if(getArguments()!=null)
			list_documents = (ArrayList<Document>)getArguments().getSerializable("arraylist");
		
		ll_manager = new LinearLayoutManager(getActivity());
		ll_manager.setOrientation(LinearLayoutManager.VERTICAL);
		
		rv_documents = (RecyclerView)view.findViewById(R.id.rv_documents);
		rv_documents.setLayoutManager(ll_manager);

		adapter_documents = new RecyclerViewAdapter(getActivity(), list_documents, new RecyclerViewHolderCallBack() {
			@Override
			public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reservation, parent, false);
				return new DocumentsHolder(v);
			}
		}, new RecyclerItemClickListener() {
			@Override
			public void onRecyclerItemClicked(RecyclerViewHolder holder, Object item, int position) {
				Document doc = (Document) item;
				total = doc.docUrls.length;
				// Each URL of the tapped document is opened or fetched in turn, so a document with
				// two URLs starts two separate open calls.
				for (int i = 0; i < total; i++){
					String str_url = doc.docUrls[i];
					current = i;
					// Keeps the text after the last '/', so "docs/agenda/guide.pdf" gives
					// "guide.pdf"; with no '/', lastIndexOf returns -1 and the whole string is
					// used.
					s_filename = str_url.substring(str_url.lastIndexOf('/')+1, str_url.length());
					// When the fragment is detached, every URL is skipped silently.
					if(getActivity()!=null)
						if(Constant.checkFileExists(s_filename)){
							AsyncFileDownload.view(getActivity(), s_filename);
						}else{
							FileHandler.openFileHandler(getActivity(), str_url, s_filename);
						}
				}
			}
		});
		rv_documents.setAdapter(adapter_documents);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}
}
