package com.evvolio.sxzb.my.perinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.showbigpicture.ShowbigpicActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a person's profile details: a resume text, two rows of four counts, and a grid of
 * certificate images. onCreateView builds the Handler, finds the views, sends a get_bill request
 * for the id stored under personid, and sets the grid click listener. getcontent then fills the
 * views from the reply. A grid tap opens ShowbigpicActivity with the tapped position and the
 * certificate list parsed from the last reply.
 */
public class PerInfo_F extends Fragment {

    private TextView perinfo_perinfo_perevaluate,
            perper_iss_first,
            perper_iss_second,
            perper_iss_third,
            perper_iss_forth,
            perper_get_first,
            perper_get_second,
            perper_get_third,
            perper_get_forth;
    private GridView perinfo_perinfo_gridview;
    private PerInfoGridAdapter perInfoGridAdapter;

    private SharedPreferences sharedPreferences;
    private List<ImageItem> list;
    private Handler handler;
    private View perinfo_perinfo_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.perinfo_perinfo_f,null);
        sharedPreferences= MyContext.getInstance().getSharedPreferences();
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // getcontent uses getActivity for the toast and the adapter, and getActivity is
                // null once the fragment is detached, so replies that arrive after that are
                // dropped.
                if (!isAdded()) return;
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        getcontent(msg.obj.toString());
                        break;
                }
            }
        };

        initview(view);
        // initview must run first, because the reply can only reach getcontent, which writes to
        // the views found there.
        initdate();
        initlistener();
        return view;
    }

    public void initview(View view){
        perinfo_perinfo_perevaluate= (TextView) view.findViewById(R.id.perinfo_perinfo_perevaluate);
        perinfo_perinfo_gridview= (GridView) view.findViewById(R.id.perinfo_perinfo_gridview);
        perper_iss_first= (TextView) view.findViewById(R.id.perper_iss_first);
        perper_iss_second= (TextView) view.findViewById(R.id.perper_iss_second);
        perper_iss_third= (TextView) view.findViewById(R.id.perper_iss_third);
        perper_iss_forth= (TextView) view.findViewById(R.id.perper_iss_forth);
        perper_get_first= (TextView) view.findViewById(R.id.perper_get_first);
        perper_get_second= (TextView) view.findViewById(R.id.perper_get_second);
        perper_get_third= (TextView) view.findViewById(R.id.perper_get_third);
        perper_get_forth= (TextView) view.findViewById(R.id.perper_get_forth);
        perinfo_perinfo_view=view.findViewById(R.id.perinfo_perinfo_view);
    }

    public void initdate(){
        Client.getInstance().getService(new MyThread(getActivity(),handler,"get_bill?uid="+sharedPreferences.getString("personid",""),1,0));
    }

    public void initlistener(){
        // The grid has no adapter until a reply is parsed, so a tap can only happen once list is
        // filled. The position indexes the same list the adapter was built from.
        perinfo_perinfo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),ShowbigpicActivity.class);
                intent.putExtra("position",position);
                intent.putExtra("showlist", (Serializable) list);
                startActivity(intent);
            }
        });
    }

    public void getcontent(String result){
        // Rebuilt on every reply. The click listener reads this field, so a tap sends the latest
        // parsed list.
        list=new ArrayList<>();
        if(result!=null){
            try {
                if (result.startsWith("\ufeff")) {
                    result = result.substring(1);
                }
                JSONObject jsonObject=new JSONObject(result);
                // Only the status "success" fills the views, and any other status shows a toast. A
                // missing key throws JSONException, which is only logged, leaving the views partly
                // filled.
                if(jsonObject.getString("status").equals("success")){
                    JSONObject object=jsonObject.getJSONObject("data");
                    perinfo_perinfo_perevaluate.setText(object.getString("resume"));
                    // The first row's four counts come from fivenum down to twonum, each with the
                    // 次 suffix appended, so a fivenum of "3" shows "3次". The keys ending in 2 fill
                    // the second row in the same order.
                    perper_iss_first.setText(object.getString("fivenum")+"次");
                    perper_iss_second.setText(object.getString("fournum")+"次");
                    perper_iss_third.setText(object.getString("threenum")+"次");
                    perper_iss_forth.setText(object.getString("twonum")+"次");
                    perper_get_first.setText(object.getString("fivenum2")+"次");
                    perper_get_second.setText(object.getString("fournum2")+"次");
                    perper_get_third.setText(object.getString("threenum2")+"次");
                    perper_get_forth.setText(object.getString("twonum2")+"次");
                    JSONArray array=object.getJSONArray("certificate");
                    // Each certificate becomes a network ImageItem whose source path is its pic
                    // value.
                    for(int i=0;i<array.length();i++){
                        JSONObject certificate=array.getJSONObject(i);
                        ImageItem imageItem=new ImageItem();
                        imageItem.sourcePath=certificate.getString("pic");
                        imageItem.type="network";
                        list.add(imageItem);
                    }
                    // Spacing is in pixels. With three columns, seven certificates take three
                    // rows.
                    perinfo_perinfo_gridview.setNumColumns(3);
                    perinfo_perinfo_gridview.setHorizontalSpacing(10);
                    perinfo_perinfo_gridview.setVerticalSpacing(10);
                    perInfoGridAdapter=new PerInfoGridAdapter(getActivity(),list);
                    perinfo_perinfo_gridview.setAdapter(perInfoGridAdapter);
                    // setFocusableInTouchMode is needed as well, since in touch mode a view that
                    // is only focusable does not take focus from requestFocus.
                    perinfo_perinfo_view.setFocusable(true);
                    perinfo_perinfo_view.setFocusableInTouchMode(true);
                    perinfo_perinfo_view.requestFocus();
                }else{
                    Toast.makeText(getActivity(),"获取失败",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
