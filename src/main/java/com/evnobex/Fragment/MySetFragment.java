/*
 * Runs the account screen. It inflates the layout, finds three tappable rows and two text views,
 * and wires each row to open its own activity. Every time the fragment resumes, it reads the
 * stored car number and phone number from the application's shared preferences. The car number is
 * held in a field; the phone number is only shown. onResume and onPause bracket each visit for
 * MobclickAgent page timing under one page name. setupView runs from onViewCreated, which the
 * fragment lifecycle places before onResume, so myApp and the text views are set before onResume
 * reads them.
 */
package com.evnobex.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnobex.Activity.MessageActivity;
import com.evnobex.Activity.MySet.MySetActivity;
import com.evnobex.Activity.RecordActivity;
import com.evnobex.Appcation.MyApp;
import com.evnobex.R;
import com.umeng.analytics.MobclickAgent;

public class MySetFragment extends BaseFragment {

    private LayoutInflater inflater;
    private View view;
    private RelativeLayout newsRelative, commissionRelative, setRelative; //消息的相对布局
    private TextView phoneText, numText; //电话号码的text
    private MyApp myApp;
    private String phoneStr, passwordStr, carNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null parent means the root's layout params from XML are not applied. The view is
        // kept in a field because setupView looks up its children through it rather than through
        // the onViewCreated argument.
        view = inflater.inflate(R.layout.fragment_myset_z, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
    }

    private void setupView() {
        // The application context is cast to MyApp to reach its shared preferences. The cast
        // throws if the application class is anything else.
        myApp = (MyApp) getActivity().getApplicationContext();


        newsRelative = (RelativeLayout) view.findViewById(R.id.frag_relative_news);
        commissionRelative = (RelativeLayout) view.findViewById(R.id.frag_relative_commission);
        setRelative = (RelativeLayout) view.findViewById(R.id.frag_relative_set);

        phoneText = (TextView) view.findViewById(R.id.frag_view_phone);
        numText = (TextView) view.findViewById(R.id.frag_view_num);


        initDate();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的");
        // This read happens on each resume, not once in setupView, so a car number saved by
        // another screen since the last visit shows up when the user comes back. A missing key
        // yields null.
        carNum = myApp.sharedPreferences.getString("carNum", null);
        Log.e("info", "--------------carNum-------------" + carNum);
        String phone = myApp.sharedPreferences.getString("number", null);

        // Null and empty values are both skipped, so the text keeps whatever it showed before. A
        // cleared preference does not blank the field.
        if (phone != null && phone.length() > 0) {
            phoneText.setText(phone);
        }
        if (carNum != null && carNum.length() > 0) {
            numText.setText(carNum);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的");
    }

    private void initDate() {


    }

    private void setListeners() {

        // Each row starts a new activity from the host activity with no extras. A tap launches a
        // fresh instance of that activity.
        newsRelative.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                startActivity(new Intent(getActivity(), MessageActivity.class));
            }
        });

        commissionRelative.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RecordActivity.class));
            }
        });

        setRelative.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MySetActivity.class);
                startActivity(intent);
            }
        });

    }

}
