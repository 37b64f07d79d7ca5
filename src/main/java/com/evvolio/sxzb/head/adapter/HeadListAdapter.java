/*
 * Binds each OrderInfo to a head_listitem row and lets the user collect or uncollect an order from
 * the star icon. A tap on the icon sends an add or delete request through Client with MyThread,
 * and the reply comes back to handler. judgeresult then reads the JSON status and, on success,
 * flips the current uid in that order's collection list. updateItemData posts to updateHandler,
 * which redraws only that row's icon in listView, so setListView must be called before any reply
 * arrives. The login flag and uid come from MyContext's shared preferences, and the constructor
 * also registers a receiver for "action_getorder".
 */
package com.evvolio.sxzb.head.adapter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.main.login.LoginActivity;
import com.evvolio.sxzb.my.perinfo.PersonalInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadListAdapter extends BaseAdapter {

    private Context context;
    private List<OrderInfo> list;
    /**
     * Only set through setListView, and updateItem reads it without a null check.
     */
    private ListView listView;
    private Handler handler;
    private SharedPreferences sharedPreferences;
    /**
     * A Handler made with no arguments uses the looper of the thread that builds the adapter.
     * msg.arg1 carries the list index to redraw.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            updateItem(msg.arg1);
        }
    };

    public HeadListAdapter(Context c, List<OrderInfo> list) {
        this.context = c;
        this.list = list;
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
        // Takes results from MyThread. For what 1, judgeresult gets obj as the response text and
        // arg1 as the row position. Other what values are ignored.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        judgeresult(msg.obj.toString(), msg.arg1);
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_getorder");
        // Field initializers run before this constructor body, so headlistBroadcastReceiver is
        // already built when it is registered here.
        context.registerReceiver(headlistBroadcastReceiver, intentFilter);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the order's oid.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // A recycled row keeps its ViewHolder in the view tag, so the child lookups only happen
        // once per inflated view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.head_listitem, null);
            viewHolder.headimage = (ImageView) convertView.findViewById(R.id.head_listitem_headimage);
            viewHolder.username = (TextView) convertView.findViewById(R.id.head_listitem_username);
            viewHolder.issuetime = (TextView) convertView.findViewById(R.id.head_listitem_issuetime);
            viewHolder.collection = (ImageView) convertView.findViewById(R.id.head_listitem_collection);
            viewHolder.city = (TextView) convertView.findViewById(R.id.head_listitem_city);
            viewHolder.title = (TextView) convertView.findViewById(R.id.head_listitem_company);
            viewHolder.money = (TextView) convertView.findViewById(R.id.head_listitem_money);
            viewHolder.lefftday = (TextView) convertView.findViewById(R.id.head_listitem_leftday);
            viewHolder.lefthour = (TextView) convertView.findViewById(R.id.head_listitem_lefthour);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(list.get(position).getUserimage(), viewHolder.headimage);
        viewHolder.username.setText(list.get(position).getUsername());
        viewHolder.issuetime.setText(list.get(position).getIssuetime() + "发布");
        // The icon is reset to collection_up first, because a recycled row may still show the
        // previous order's collection_down state.
        viewHolder.collection.setBackgroundResource(R.drawable.collection_up);

        // The icon is down only when the user is logged in and their uid appears in the order's
        // collection list. For example, collection ["7","12"] with uid "12" shows collection_down.
        if (sharedPreferences.getString("islogin", "").equals("login")) {
            for (int i = 0; i < list.get(position).getCollection().size(); i++) {
                if (list.get(position).getCollection().get(i).equals(sharedPreferences.getString("uid", ""))) {
                    viewHolder.collection.setBackgroundResource(R.drawable.collection_down);
                }
            }
        } else {
            Toast.makeText(context, "你还未登陆", Toast.LENGTH_SHORT);
        }

        viewHolder.city.setText("[" + list.get(position).getCity() + "]");
        viewHolder.title.setText(list.get(position).getTitle());
        viewHolder.money.setText("￥" + list.get(position).getMoney());
        viewHolder.lefftday.setText(list.get(position).getLeftday());
        viewHolder.lefthour.setText(list.get(position).getLefthour());

        // The listeners are set again on every bind, so a recycled view always opens the profile
        // of the order now at this position.
        viewHolder.headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalInfoActivity.class);
                intent.putExtra("uid", list.get(position).getUid());
                context.startActivity(intent);
            }
        });
        viewHolder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalInfoActivity.class);
                intent.putExtra("uid", list.get(position).getUid());
                context.startActivity(intent);
            }
        });

        // The list is not changed here. The click sends deletecollection if the uid is already in
        // collection and addcollection if it is not. The list only flips in judgeresult, after the
        // server reports success, and position travels with the request so the reply updates the
        // right order.
        viewHolder.collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sharedPreferences.getString("islogin", "").equals("login")) {

                        boolean judge = false;
                        for (int i = 0; i < list.get(position).getCollection().size(); i++) {
                            if (list.get(position).getCollection().get(i).equals(sharedPreferences.getString("uid", ""))) {
                                Client.getInstance().getService(
                                        new MyThread(context, handler, "deletecollection?uid="
                                                + sharedPreferences.getString("uid", "") + "&wid="
                                                + list.get(position).getOid(), 1, 0, position));
                                judge = true;
                            }
                        }
                        // judge stays false only when no entry matched the uid, so each tap sends
                        // one of the two requests.
                        if (judge == false) {
                            Client.getInstance().getService(
                                    new MyThread(context, handler, "addcollection?uid="
                                            + sharedPreferences.getString("uid", "") + "&wid="
                                            + list.get(position).getOid(), 1, 0, position));
                        }

                    } else {
                        // A user who is not logged in is sent to LoginActivity instead of getting
                        // a request.
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                } catch (NullPointerException e) {
                    Toast.makeText(context, "你还未登陆", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so that getView doesn't search for them on every bind.
     */
    class ViewHolder {
        ImageView headimage;
        TextView username;
        TextView issuetime;
        ImageView collection;
        TextView city;
        TextView title;
        TextView money;
        TextView lefftday;
        TextView lefthour;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Puts item at the index of the entry with the same oid (the last match wins). The redraw is
     * posted to updateHandler, so it runs after the current message finishes.
     */
    public void updateItemData(OrderInfo item) {

        Message msg = Message.obtain();
        int i, index = -1;
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).getOid() == item.getOid()) {
                index = i;
            }
        }
        msg.arg1 = index;
        list.set(index, item);
        updateHandler.sendMessage(msg);
    }

    /**
     * Maps the list index to an on-screen child by subtracting the first visible position. With
     * index 7 and first visible 5, it redraws child 2. Only the collection icon is touched, and
     * the other rows are not rebound.
     */
    private void updateItem(int index) {
        if (list != null) {
            int visiblePosition = listView.getFirstVisiblePosition();
            View child = listView.getChildAt(index - visiblePosition);
            // the item may have scrolled out of view before the response arrived
            if (child == null) {
                return;
            }
            ImageView image = (ImageView) child.findViewById(R.id.head_listitem_collection);
            // Reads from list, which updateItemData has already replaced at this index.
            OrderInfo data = (OrderInfo) getItem(index);

            // Uses the same match rule as getView but without the login check. The icon is down if
            // any entry equals the uid and up otherwise.
            boolean judge = false;
            for (int i = 0; i < data.getCollection().size(); i++) {
                if (data.getCollection().get(i).equals(sharedPreferences.getString("uid", ""))) {
                    image.setBackgroundResource(R.drawable.collection_down);
                    judge = true;
                }
            }
            if (judge == false) {
                image.setBackgroundResource(R.drawable.collection_up);
            }
        }
    }

    /**
     * Does nothing for an empty response. Any status other than success, fail or network is
     * silent, and a missing status or malformed JSON ends in the printed JSONException.
     */
    public void judgeresult(String result, int pos) {
        if (!result.equals("")) {
            // Strips a leading byte order mark, which JSONObject would not accept as the start of
            // the text.
            if (result.startsWith("\ufeff")) {
                result = result.substring(1);
            }
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("status").equals("success")) {

                    boolean judge = false;
                    // Mirrors the request that was sent: the uid is removed if present and added
                    // if absent. For example, with collection ["3"] and uid "3" a delete was sent,
                    // and success leaves [] so the icon goes up.
                    for (int i = 0; i < list.get(pos).getCollection().size(); i++) {
                        if (list.get(pos).getCollection().get(i).equals(sharedPreferences.getString("uid", ""))) {
                            list.get(pos).getCollection().remove(i);
                            judge = true;
                        }
                    }
                    if (judge == false) {
                        list.get(pos).getCollection().add(sharedPreferences.getString("uid", ""));
                    }
                    // Sends the changed order through the same oid lookup so that the visible icon
                    // gets redrawn.
                    updateItemData(list.get(pos));

                } else if (object.getString("status").equals("fail")) {
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                } else if (object.getString("status").equals("network")) {
                    Toast.makeText(context, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the current uid to the get list of the order at "position" if that order is the
     * "wid" extra's work. A missing extra means position 0, and an out-of-range position, another
     * work's row or a null list is ignored.
     */
    public BroadcastReceiver headlistBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_getorder".equals(intent.getAction())) {
                int position = intent.getIntExtra("position", 0);
                if (list == null || position < 0 || position >= list.size()
                        || !list.get(position).getOid().equals(intent.getStringExtra("wid"))) {
                    return;
                }
                // Only the data changes here, and no row is redrawn.
                list.get(position).getGet()
                        .add(sharedPreferences.getString("uid", ""));
            }
        }
    };
}
