/*
 * Supplies rows to an Android list from a list of ListViewInfo items, and decides what to bind by
 * each item's list type. getView inflates the one layout given to the constructor for every new
 * row. It caches the looked-up child views in a ViewHolder stored as the view's tag, then fills
 * text and images for types 1, 2, 5, 6 and 7. Any other type returns the inflated row unchanged.
 * Row buttons report clicks through myTabButtonClickListener to the single tabButtonClickListener
 * set with setOnTabButtonClickListener.
 */
package com.evvolio.sxzb.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.my.model.ListViewInfo;
import com.evvolio.sxzb.util.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<ListViewInfo> listInfos;
    /**
     * Layout resource inflated for every new row, whatever the item's type, so it must contain the
     * view ids looked up for the types present in the list.
     */
    private int resourceId;

    /**
     * The single receiver for row button clicks. It stays null until setOnTabButtonClickListener
     * is called, and clicks made while it is null are dropped.
     */
    private tabButtonClickListener mListener;

    public ListViewAdapter(Context context, int resource, List<ListViewInfo> info) {
        mContext = context;
        resourceId = resource;
        // The list is stored by reference, so a caller that changes it must call
        // notifyDataSetChanged for the visible rows to follow.
        listInfos = info;
    }

    @Override
    public int getCount() {
        return listInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return listInfos.get(position);
    }

    /**
     * The row id is just the position, so ids shift whenever items are inserted or removed ahead
     * of a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewInfo listInfo = (ListViewInfo) getItem(position);
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated. Only
        // the child views the current item's type needs are looked up: type 1 uses the task-type
        // text, and type 7 uses portrait, name, time and amount. Inflating with a null parent
        // means the layout root's layout_* attributes are not applied.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
            if (listInfo.getListType() == 1) {
                viewHolder.taskTypeContent = (TextView) convertView.findViewById(R.id.id_item_release_task_type_content);
            } else if (listInfo.getListType() == 7) {
                viewHolder.dealerHeadPortrait = (CircleImageView) convertView.findViewById(R.id.id_item_transact_head_portrait);
                viewHolder.dealerName = (TextView) convertView.findViewById(R.id.id_item_transact_name);
                viewHolder.transactTime = (TextView) convertView.findViewById(R.id.id_item_transact_time);
                viewHolder.transactMoney = (TextView) convertView.findViewById(R.id.id_item_transact_money);

            }
            // The holder is kept as the view's tag, so a recycled row skips findViewById on later
            // calls.
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses the holder cached when that row was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike. Each branch must therefore
        // set every view its type shows, or the previous item's value stays visible.
        if (listInfo.getListType() == 1) {
            viewHolder.taskTypeContent.setText(listInfo.getTaskTypeContent());
        } else if (listInfo.getListType() == 2) {
            // The order status value is used directly as a background resource id for the status
            // view.
            viewHolder.tabStatus.setBackgroundResource(listInfo.getOrdersStatus());
            // Images load asynchronously through the Universal Image Loader singleton, which has
            // to be initialised before the first row is bound.
            ImageLoader.getInstance().displayImage(listInfo.getOrdersHeadImg(), viewHolder.tabHeadPortrait);
            viewHolder.tabName.setText(listInfo.getOrdersName());
            viewHolder.tabReleaseTime.setText(listInfo.getOrdersReleaseTime());
            viewHolder.tabBudget.setText(listInfo.getOrdersBudget());
            viewHolder.tabAddress.setText(listInfo.getOrdersAddress());
            viewHolder.tabOrderContent.setText(listInfo.getOrdersContent());
            viewHolder.tabBtn.setText(listInfo.getOrdersBtnText());
            // A new listener is made on each bind and captures this position and the button label,
            // so a recycled row reports its current item rather than the one it first showed.
            viewHolder.tabBtn.setOnClickListener(new myTabButtonClickListener(position, listInfo.getOrdersBtnText()));
        } else if (listInfo.getListType() == 5) {
            ImageLoader.getInstance().displayImage(listInfo.getOrdersHeadImg(), viewHolder.tabHeadPortrait);
            viewHolder.tabName.setText(listInfo.getOrdersName());
            viewHolder.tabReleaseTime.setText(listInfo.getOrdersReleaseTime());
            viewHolder.tabBudget.setText(listInfo.getOrdersBudget());
            viewHolder.tabAddress.setText(listInfo.getOrdersAddress());
            viewHolder.tabOrderContent.setText(listInfo.getOrdersContent());
            // Collect-button clicks report the position with empty text, while the order button's
            // clicks carry its label.
            viewHolder.tabCollectBtn.setOnClickListener(new myTabButtonClickListener(position, ""));
            viewHolder.tabRemainTime.setText(listInfo.getOrdersRemainTime());
        }else if(listInfo.getListType()==6){
            ImageLoader.getInstance().displayImage(listInfo.getReceiverPortrait(), viewHolder.receiverHeadPortrait);
            viewHolder.receiverName.setText(listInfo.getReceiverName());
            viewHolder.receiverQuoteTime.setText(listInfo.getReceiverQuoteTime());
            viewHolder.receiverQuote.setText(listInfo.getReceiverQuote());
            viewHolder.receiverLeftMessage.setText(listInfo.getReceiverLeftMessage());
        }else if(listInfo.getListType()==7){
            ImageLoader.getInstance().displayImage(listInfo.getDealerPortrait(), viewHolder.dealerHeadPortrait);
            viewHolder.dealerName.setText(listInfo.getDealerName());
            viewHolder.transactTime.setText(listInfo.getTransactTime());
            viewHolder.transactMoney.setText(listInfo.getTransactMoney());
        }
        return convertView;
    }

    /**
     * Keeps a row's position and text from bind time. On click it forwards them to whatever
     * listener is registered at that moment, so a listener set after the rows appear still
     * receives clicks.
     */
    private class myTabButtonClickListener implements View.OnClickListener {
        int mPosition;
        String mText;

        public myTabButtonClickListener(int position, String text) {
            mPosition = position;
            mText = text;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.OnTabButtonClickListener(v, mPosition, mText);
            }
        }
    }

    public void setOnTabButtonClickListener(tabButtonClickListener listener) {
        mListener = listener;

    }

    /**
     * Callback for row button clicks: v is the clicked button, position is the adapter position
     * and text is the label captured at bind time.
     */
    public interface tabButtonClickListener {
        void OnTabButtonClickListener(View v, int position, String text);
    }

    /**
     * Cached child views of one row. Only the fields for the type the row was inflated with get
     * looked up.
     */
    public class ViewHolder {
        public TextView taskTypeContent;

        TextView tabName;
        TextView tabReleaseTime;
        TextView tabBudget;
        TextView tabAddress;
        TextView tabOrderContent;
        CircleImageView tabHeadPortrait;
        ImageView tabStatus;
        TextView tabRemainTime;
        public Button tabBtn;
        public Button tabCollectBtn;

        public LinearLayout receiverLayout;

        public ImageView receiverSelected;
        public TextView receiverQuote;

        CircleImageView receiverHeadPortrait;
        TextView receiverName;
        TextView receiverQuoteTime;
        public TextView receiverLeftMessage ;

        CircleImageView dealerHeadPortrait;
        TextView  dealerName;
        TextView  transactTime;
        TextView  transactMoney;
    }
}
