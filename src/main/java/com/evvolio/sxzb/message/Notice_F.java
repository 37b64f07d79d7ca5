/*
 * Shows the logged-in user's notices in a list and keeps it in step with three broadcasts: a
 * pushed notice is added at the top, a login reloads the list from the database, and a logout
 * clears it and shows the logged-out layout. The field list is the shared state; loadnotice
 * replaces it, the receiver edits it, and the detail-opening tap handlers read it when they fire,
 * so they see the current list. A tap opens NoticeDetailActivity with the tapped item. A long
 * press swaps in a do-nothing tap handler and opens NoticePopWin, whose cancel and delete buttons
 * put the detail-opening handler back before dismissing.
 */
package com.evvolio.sxzb.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.util.DBManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Notice_F extends Fragment {

    private LinearLayout message_layout,message_notice_layout;
    private ListView message_notice_list;

    private SharedPreferences sharedPreferences;

    private MsgNoticListAdapter msgNoticListAdapter;
    private WindowManager windowManager;

    /**
     * Starts empty, so a pushed notice can be added before any load; loadnotice replaces this
     * object with the list the database returns.
     */
    private List<NoticeInfo> list = new ArrayList<NoticeInfo>();

    private BroadcastReceiver noticeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_notice")) {
                NoticeInfo noticeInfo = new NoticeInfo();
                noticeInfo.setNid(intent.getStringExtra("nid"));
                noticeInfo.setUid(intent.getStringExtra("uid"));
                noticeInfo.setTitle(intent.getStringExtra("title"));
                noticeInfo.setDiscription(intent.getStringExtra("description"));
                // Stamps the time of arrival on this device, to the minute, rather than any time
                // carried by the broadcast.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date curDate = new Date(System.currentTimeMillis());
                noticeInfo.setTime(formatter.format(curDate));
                noticeInfo.setRead("0");
                // Both branches put the notice first: on an empty list add(0, x) and add(x) give
                // the same one-item list, and with [A, B] the result is [N, A, B].
                if (list.size() != 0) {
                    list.add(0, noticeInfo);
                } else {
                    list.add(noticeInfo);
                }
                // The adapter is rebuilt over list after each change rather than notified.
                msgNoticListAdapter = new MsgNoticListAdapter(getActivity(), list);
                message_notice_list.setAdapter(msgNoticListAdapter);
            }
            if(action.equals("action_login")){
                message_notice_layout.setVisibility(View.GONE);
                // Reloading replaces list with the database result, so the list then holds only
                // what the database returns for the stored uid.
                loadnotice();
            }
            if(action.equals("action_loginout")){
                message_notice_layout.setVisibility(View.VISIBLE);
                // The list is emptied in place and a fresh adapter is set, so the view shows no
                // rows.
                list.clear();
                msgNoticListAdapter = new MsgNoticListAdapter(getActivity(), list);
                message_notice_list.setAdapter(msgNoticListAdapter);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_notice_f, null);

        sharedPreferences = MyContext.getInstance().getSharedPreferences();
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_login");
        intentFilter.addAction("action_notice");
        intentFilter.addAction("action_loginout");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {   //只收本应用的广播
            getActivity().registerReceiver(noticeBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(noticeBroadcastReceiver, intentFilter);
        }
        message_layout = (LinearLayout) view.findViewById(R.id.message_layout);
        message_notice_list = (ListView) view.findViewById(R.id.message_notice_list);
        message_notice_layout = (LinearLayout) view.findViewById(R.id.message_notice_layout);

        // Only the value "login" counts as logged in; a missing key gives "" and so the logged-out
        // layout.
        if (sharedPreferences.getString("islogin", "").equals("login")) {
            message_notice_layout.setVisibility(View.GONE);
            loadnotice();
        } else {
            message_notice_layout.setVisibility(View.VISIBLE);
        }
        initlistener();
        return view;
    }

    /** Lists the stored notices of the logged-in uid. */
    private void loadnotice() {
        // The database is opened for this one read and closed before the list is shown.
        DBManager dbManager = new DBManager(getActivity());
        list = dbManager.getdata(sharedPreferences.getString("uid", ""), "0");
        dbManager.closeDB();
        msgNoticListAdapter = new MsgNoticListAdapter(getActivity(), list);
        message_notice_list.setAdapter(msgNoticListAdapter);
    }

    public void initlistener(){
        message_notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                // The item is read from list at click time, so position must index the list the
                // adapter currently shows.
                intent.putExtra("detial", list.get(position));
                startActivity(intent);
            }
        });
        message_notice_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Item clicks do nothing while the popup is shown
                message_notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
                new NoticePopWin(getActivity(),view,position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(noticeBroadcastReceiver);
    }

    /**
     * Inner class, so it uses the fragment's windowManager, list and message_notice_list directly;
     * windowManager is set in onCreateView, which has run before any list item exists to
     * long-press.
     */
    public class NoticePopWin extends PopupWindow{
        /**
         * position is fixed when the popup is built, and delete uses it later against list.
         */
        public NoticePopWin(Context mContext, View parent, final int position){
            View view = View.inflate(mContext, R.layout.noticepopwin, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
            LinearLayout noticepopwin_delete = (LinearLayout) view.findViewById(R.id.noticepopwin_delete);
            noticepopwin_delete.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
            // Full-size and focusable, so the popup rather than the activity gets key input while
            // it is shown.
            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Anchored to the bottom with a y offset of half the display height; on a
            // 1920-pixel-tall display the offset is 960.
            showAtLocation(parent, Gravity.BOTTOM, 0,windowManager.getDefaultDisplay().getHeight()/2);
            update();
            LinearLayout noticepopwin_cancel = (LinearLayout) view.findViewById(R.id.noticepopwin_cancel);
            noticepopwin_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts back the same detail-opening tap handler that initlistener installs.
                    message_notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                            intent.putExtra("detial", list.get(position));
                            startActivity(intent);
                        }
                    });
                    dismiss();
                }
            });
            noticepopwin_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBManager dbManager = new DBManager(getActivity());
                    // The database row is deleted first, using the object still at position;
                    // removing it from list first would make position point at the next notice, or
                    // past the end for the last one.
                    dbManager.deleteNotice(list.get(position));
                    list.remove(position);
                    msgNoticListAdapter.notifyDataSetChanged();
                    message_notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                            intent.putExtra("detial", list.get(position));
                            startActivity(intent);
                        }
                    });
                    dbManager.closeDB();
                    dismiss();
                }
            });
        }
    }

}
