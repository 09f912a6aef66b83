/*
 * Shows a home-page notice when no store is available: either a manual-location button, or a
 * five-second countdown that then switches the home page to the platform store. onCreateView picks
 * the mode from isNothing, which has to be set before the view is created. In countdown mode it
 * posts timeRun to the handler, which decrements time, redraws the label through updateTime and
 * reposts itself each second. When time reaches zero, timeRun posts a HomeStatusChangedEvent with
 * status "platform" on the default EventBus and calls goHome(0) on the application.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.entities.HomeStatusModel;
import com.evtavio.ysc.dongdongdaojia.events.HomeStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.maps.ManualLocationActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragMent;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;

import de.greenrobot.event.EventBus;

@SuppressLint("NewApi")
public class NoStoreAlertFragment extends BaseFragMent {
    private EventBus eventBus = EventBus.getDefault();
    private TextView timeTV;
    /**
     * Seconds left in the countdown. The label first reads "5s", then 4, 3, 2, 1 on later ticks,
     * and the tick that shows "0s" also triggers the switch, five seconds after the view is
     * created.
     */
    private int time = 5;
    private Handler handler = new Handler();

    /**
     * Set by the creator before onCreateView runs: true shows only the manual-location button and
     * starts no countdown; false, the default, runs the countdown and hides the button.
     */
    public boolean isNothing;

    // Counts down once per second, then switches the home page to the platform store
    private Runnable timeRun = new Runnable() {
        @Override
        public void run() {
            time--;
            updateTime();
            if (time > 0) {
                handler.postDelayed(timeRun, 1000);
            } else if (time == 0) {
                HomeStatusChangedEvent event = new HomeStatusChangedEvent();
                event.status = new HomeStatusModel();
                event.status.Status = "platform";
                eventBus.post(event);
                ((HiApplication) NoStoreAlertFragment.this.getActivity().getApplication()).goHome(0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_no_store, container, false);

        v.findViewById(R.id.imgBack).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.tvTitle)).setText("首页");
        timeTV = (TextView) v.findViewById(R.id.timeTV);

        v.findViewById(R.id.manualLocate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ManualLocationActivity.class);
                getActivity().startActivity(intent);
            }
        });

        if (isNothing) {
            timeTV.setVisibility(View.GONE);
            v.findViewById(R.id.manualLocate).setVisibility(View.VISIBLE);
        } else {
            updateTime();
            timeTV.setVisibility(View.VISIBLE);
            v.findViewById(R.id.manualLocate).setVisibility(View.GONE);
            // The first tick comes one second after the view is built, matching the "5s" already
            // drawn by updateTime above.
            handler.postDelayed(timeRun, 1000);
        }
        return v;
    }

    /**
     * Builds a label such as "3s后将为您跳转至平台店" and colours only the "3s" prefix red; the span runs
     * from 0 to start.length(), which is 2 for one-digit values.
     */
    private void updateTime() {
        String start = time + "s";
        String end = "后将为您跳转至平台店";
        String string = String.format("%s%s", start, end);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(string);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)), 0, start.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        timeTV.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a home-page analytics request on every resume, not only the first.
        AnalyticalRequest.postHomePageAnalyticalRequest(getContext());
    }

    @Override
    public void onDestroy() {
        // The countdown ends with the fragment, so no tick reaches it once it is gone.
        handler.removeCallbacks(timeRun);
        super.onDestroy();
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
