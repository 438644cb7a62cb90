/*
 * Shows a list of article search results and opens the chosen article. Results may arrive before
 * or after the view exists. setSearchResults stores the list and updates the adapter and
 * visibility if they exist, and onCreateView builds the adapter from whatever list was stored.
 * keyword is copied into the adapter at both points, so it must be set before either call. A click
 * replaces the player's list with the filtered results and then starts the detail screen.
 */
package com.evbedor.category.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.adapter.SearchArticleAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.manager.ArticleManager;

import java.util.ArrayList;

public class SearchArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private SearchArticleAdapter adapter;
	private ArrayList<ProgramDetail> programDetails;
	public String keyword;

	public void setSearchResults(ArrayList<ProgramDetail> results) {
		this.programDetails = results;
		if (adapter != null) {
			adapter.setItems(results);
			adapter.keyword = keyword;
		}

		if (listView != null) {
			// A null or empty result hides the list instead of showing an empty one.
			if (results == null || results.size() == 0) {
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result_list, container, false);
		listView = (ListView) view.findViewById(R.id.search_result_lv);
		// programDetails may still be null here if no results were delivered yet; visibility below
		// handles that case.
		adapter = new SearchArticleAdapter(getActivity(), programDetails);
		adapter.keyword = keyword;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (programDetails == null || programDetails.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// position indexes the same list handed to the adapter; a null list or a bad index is
			// caught and only logged.
			ProgramDetail programDetail = programDetails.get(position);
			// The whole filtered result list, not just the tapped item, becomes the playback list
			// before the detail opens.
			KekeApplication.getInstance().serviceManager.refreshMusicList(ArticleManager.filterPrograms(programDetails));
			ArticleManager.startDetail(getActivity(), programDetail);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
