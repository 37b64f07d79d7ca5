package com.evvolio.sxzb.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvolio.sxzb.R;

import java.util.ArrayList;

import io.rong.imkit.RongIM;

/**
 * The chats pane: the private chats started with RongIM, by the partner's title. Read again each
 * time the screen comes back, since chats are started from other screens.
 */
public class Dialog_F extends Fragment {

	private ListView message_dialog_list;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_dialog_f, null);
		message_dialog_list = (ListView) view.findViewById(R.id.message_dialog_list);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initdate();
	}

	public void initdate() {
		ArrayList<String> titles = new ArrayList<String>(RongIM.getInstance().getPrivateChats().values());
		message_dialog_list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.message_dialog_listitem, titles));
	}
}
