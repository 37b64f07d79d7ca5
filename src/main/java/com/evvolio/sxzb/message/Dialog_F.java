package com.evvolio.sxzb.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvolio.sxzb.R;

import java.util.ArrayList;
import java.util.Map;

import io.rong.imkit.RongIM;

/**
 * The chats pane: the private chats started with RongIM, by the partner's title; a row opens that
 * chat again. Read again each time the screen comes back, since chats are started from other
 * screens.
 */
public class Dialog_F extends Fragment {

	private ListView message_dialog_list;
	private ArrayList<String> ids = new ArrayList<String>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_dialog_f, null);
		message_dialog_list = (ListView) view.findViewById(R.id.message_dialog_list);
		message_dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RongIM.getInstance().startPrivateChat(getActivity(), ids.get(position), (String) parent.getItemAtPosition(position));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initdate();
	}

	public void initdate() {
		Map<String, String> chats = RongIM.getInstance().getPrivateChats();
		ids = new ArrayList<String>(chats.keySet());
		ArrayList<String> titles = new ArrayList<String>(chats.values());
		message_dialog_list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.message_dialog_listitem, titles));
	}
}
