package com.evtavio.ysc.dongdongdaojia.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evtavio.ysc.dongdongdaojia.entities.AppHomeTopic;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.OnWebClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One picture of a home topic: shows the model's picture and opens the model's link when tapped.
 */
public class TopicImageView extends ImageView {

    public TopicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayImage(AppHomeTopic.UrlModel model, DisplayImageOptions options, ImageLoader loader) {
        // model must not be null.
        loader.displayImage(model.pic, this, options);
        // OnWebClickListener routes on the tag
        setTag(model.link);
        // The listener is added only once, and only when the context is an Activity. Reuses just
        // change the tag, so a recycled view opens the new link.
        if (!hasOnClickListeners() && getContext() instanceof Activity) {
            setOnClickListener(new OnWebClickListener((Activity) getContext()));
        }
    }
}
