/*
 * Hosts two child pages in one container, Dialog_F and Notice_F, and switches between them from
 * two tab buttons or from an "action_noticeclick" broadcast. Every switch restyles both buttons:
 * the chosen one gets its "down" drawable and white text, and the other gets its "up" drawable and
 * wordscolor text. It then calls showFragment, which hides every page created so far and shows the
 * chosen one in a single animated transaction. Pages are created lazily and tagged with their
 * class name by addFragment, which is what lets initdate find and reuse them when the view is
 * rebuilt. onCreateView must run initview before initdate and initlistener, since both use the
 * buttons it looks up.
 */
package com.evvolio.sxzb.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvolio.sxzb.R;

public class Message_F extends Fragment {

    private Button message_dialog;
    private Button message_notice;

    private Dialog_F dialog_f;
    private Notice_F notice_f;

    /**
     * Moves to the notice page when asked from elsewhere; unlike the notice button's listener, it
     * calls showFragment even when that page is already visible.
     */
    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("action_noticeclick")){
                message_dialog.setBackgroundResource(R.drawable.message_dialog_up);
                message_dialog.setTextColor(getResources().getColor(R.color.wordscolor));
                message_notice.setBackgroundResource(R.drawable.message_notice_down);
                message_notice.setTextColor(getResources().getColor(R.color.white));
                if(notice_f == null){
                    notice_f = new Notice_F();
                    addFragment(notice_f);
                    showFragment(notice_f);
                }else{
                    showFragment(notice_f);
                }
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_f,null);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_noticeclick");
        // Registered once per created view and unregistered in onDestroyView, so rebuilding the
        // view does not stack receivers.
        getActivity().registerReceiver(mainBroadcastReceiver,intentFilter);
        initview(view);
        initdate();
        initlistener();
        return view;
    }

    public void initview(View view){
        message_dialog = (Button) view.findViewById(R.id.message_dialog);
        message_notice = (Button) view.findViewById(R.id.message_notice);
    }

    public void initdate(){
        //对话、通知页放在本页自己的管理器里，随本页的界面一起重建；已在其中的沿用，不再另加
        dialog_f = (Dialog_F) getChildFragmentManager().findFragmentByTag(Dialog_F.class.getName());
        notice_f = (Notice_F) getChildFragmentManager().findFragmentByTag(Notice_F.class.getName());
        if (dialog_f == null) {
            dialog_f = new Dialog_F();
            addFragment(dialog_f);
        }
        // Runs even when dialog_f was reused, so a notice page found by tag is hidden and the
        // dialog page is the one shown first.
        showFragment(dialog_f);
    }

    public void initlistener(){
        message_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message_dialog.setBackgroundResource(R.drawable.message_dialog_down);
                message_dialog.setTextColor(getResources().getColor(R.color.white));
                message_notice.setBackgroundResource(R.drawable.message_notice_up);
                message_notice.setTextColor(getResources().getColor(R.color.wordscolor));
                if(dialog_f == null){
                    dialog_f = new Dialog_F();
                    addFragment(dialog_f);
                    showFragment(dialog_f);
                }else if(dialog_f.isHidden()){
                    showFragment(dialog_f);
                }
            }
        });
        message_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message_dialog.setBackgroundResource(R.drawable.message_dialog_up);
                message_dialog.setTextColor(getResources().getColor(R.color.wordscolor));
                message_notice.setBackgroundResource(R.drawable.message_notice_down);
                message_notice.setTextColor(getResources().getColor(R.color.white));
                if(notice_f == null){
                    notice_f = new Notice_F();
                    addFragment(notice_f);
                    showFragment(notice_f);
                }else if(notice_f.isHidden()){
                    showFragment(notice_f);
                }
            }
        });
    }

    /**
     * The class-name tag is the key initdate searches by, so each page class should be added at
     * most once to this manager.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.message_addlayout,fragment,fragment.getClass().getName());
        ft.commit();
    }

    public void removeFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The custom animations apply to every hide and show in this transaction.
        ft.setCustomAnimations(R.anim.cu_push_right_in, R.anim.cu_push_left_out);
        if (dialog_f != null) {
            ft.hide(dialog_f);
        }
        if (notice_f != null) {
            ft.hide(notice_f);
        }
        ft.show(fragment);
        // Commits even after the host state has been saved, so a switch started then is not
        // refused with an exception; such a switch may be lost if that state is later restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mainBroadcastReceiver);
    }

}
