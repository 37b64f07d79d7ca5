/*
 * Shows ReceiverInfo entries as list rows with a portrait, name, creation time, amount and
 * message, plus three tappable areas. The contact area asks for confirmation and then places a
 * phone call. The chat area opens a RongIM private chat keyed by the entry's mobile number. The
 * select area starts EmployerClauseActivity with the entry's ids and the current user's uid. Rows
 * are recycled through a ViewHolder kept as the view's tag, and all three listeners are rebound on
 * every getView call.
 */
package com.evvolio.sxzb.my.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.my.activity.EmployerClauseActivity;
import com.evvolio.sxzb.my.model.ReceiverInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.List;

public class MyIssueContactListAdapter extends BaseAdapter {
    private Context context;
    private List<ReceiverInfo> list;
    /**
     * Taken once from the app-wide MyContext in the constructor. The uid is read from it only at
     * click time, so a uid saved after the adapter is built is still picked up.
     */
    private SharedPreferences sharedPreferences;

    public MyIssueContactListAdapter(Context context, List<ReceiverInfo> list) {
        this.context = context;
        this.list = list;
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row id is the position itself, so it changes when items are inserted or removed earlier
     * in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final so the click handlers below can use it; they look the entry up again with
     * list.get(position) when tapped.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row is inflated and its child views looked up only when no recycled view is passed
        // in. The holder stored as the tag spares those lookups next time.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.myissue_contact_listitem, null);
            viewHolder.headimage = (ImageView) convertView.findViewById(R.id.myissue_contact_headimage);
            viewHolder.name = (TextView) convertView.findViewById(R.id.myissue_contact_name);
            viewHolder.creattime = (TextView) convertView.findViewById(R.id.myissue_contact_time);
            viewHolder.money = (TextView) convertView.findViewById(R.id.myissue_contact_money);
            viewHolder.message = (TextView) convertView.findViewById(R.id.myissue_contact_message);
            viewHolder.contact = (LinearLayout) convertView.findViewById(R.id.myissue_contact_contactlayout);
            viewHolder.dialog = (LinearLayout) convertView.findViewById(R.id.myissue_contact_dialoglayout);
            viewHolder.select = (LinearLayout) convertView.findViewById(R.id.myissue_contact_surelayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(list.get(position).getHeandimage(),viewHolder.headimage );
        viewHolder.name.setText(list.get(position).getName());
        // The creation time is shown with a fixed label appended after a space.
        viewHolder.creattime.setText(list.get(position).getCreattime() + " 发布");
        viewHolder.money.setText(list.get(position).getMoney());
        viewHolder.message.setText(list.get(position).getText());
        // Listeners are replaced on every bind, so a recycled row acts on its current position
        // rather than the one it was created for.
        viewHolder.contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog(position);
            }
        });
        viewHolder.dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat starts only when a RongIM instance exists, and it uses the mobile
                // number as the chat target. An empty number shows a short toast instead.
                if (RongIM.getInstance() != null){
                    if (list.get(position).getMobile().equals("")){
                        Toast.makeText(context,"暂时无法联系",Toast.LENGTH_SHORT).show();
                    }else{
                        RongIM.getInstance().startPrivateChat(context,list.get(position).getMobile() , list.get(position).getName());
                    }
                }
            }
        });
        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entry's money, wid, rid, position and from values, plus the stored
                // uid, which falls back to an empty string when none is saved.
                Intent intent = new Intent(context, EmployerClauseActivity.class);
                intent.putExtra("money", list.get(position).getMoney());
                intent.putExtra("wid", list.get(position).getWid());
                intent.putExtra("rid", list.get(position).getRid());
                intent.putExtra("uid",sharedPreferences.getString("uid",""));
                intent.putExtra("position", list.get(position).getPosition());
                intent.putExtra("from", list.get(position).getFrom());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView headimage;
        TextView name;
        TextView creattime;
        TextView money;
        TextView message;
        LinearLayout contact;
        LinearLayout dialog;
        LinearLayout select;
    }

    //拨号操作
    protected void dialog(final int position) {
        // Confirmation comes first: only the positive button leads to a call, and the negative
        // button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定联系?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the permission check, so if CALL_PHONE is not
                // granted the tap ends silently, with no call and no permission request.
                dialog.dismiss();
                // ACTION_CALL dials straight away instead of opening the dialer, which is why the
                // CALL_PHONE runtime permission is checked before starting it.
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + list.get(position).getMobile()));
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
