/*
 * Switches between an empty layout and a content layout, depending on whether an image file string
 * is set. init inflates image_select_view into this frame and connects its add and remove buttons
 * to one click listener. addImage and removeImage update the stored string through SetImageFile
 * and then notify the registered OnClickEvent.
 */
package com.evtavio.ysc.dongdongdaojia.widgets.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtavio.ysc.dongdongdaojia.R;

public class ImageSelectView extends FrameLayout {

    private RelativeLayout emptyView;
    private RelativeLayout contentView;
    private ImageView contentImageView;

    private String imageFile;

    // region Init
    public ImageSelectView(Context context) {
        super(context);
        init(context);
    }

    public ImageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        imageFile = "";

        // With this view as root and attach set to true, the layout is added as a child and the
        // returned view is this frame, so the lookups below search the inflated layout.
        View view = LayoutInflater.from(context).inflate(R.layout.image_select_view, this, true);

        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        contentView = (RelativeLayout) view.findViewById(R.id.contentView);
        contentImageView = (ImageView) view.findViewById(R.id.contentImageView);

        view.findViewById(R.id.removeImageView).setOnClickListener(onClickListener);
        view.findViewById(R.id.addImageView).setOnClickListener(onClickListener);
    }
    // endregion Init

    // region Properties
    private OnClickEvent onClickEvent;


    /**
     * 设置操作事件
     *
     * @param event
     */
    public void SetOnClickEvent(OnClickEvent event) {
        onClickEvent = event;
    }

    /**
     * 获取图片文件
     */
    public String GetImageFile() {
        return imageFile;
    }

    /**
     * 设置图片文件
     *
     * @param file 图片文件，为空时显示空视图
     */
    public void SetImageFile(String file) {
        // file must not be null. A non-empty string shows contentView and hides emptyView, and an
        // empty one does the reverse, so exactly one of the two is visible after each call.
        imageFile = file;

        if (!file.isEmpty()) {
            contentView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        } else {
            contentView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener and are told apart by id; a click from any other id
            // does nothing.
            switch (v.getId()) {
                case R.id.removeImageView:
                    removeImage();
                    break;
                case R.id.addImageView:
                    addImage();
                    break;
            }
        }
    };
    // endregion Properties

    // region add image
    private void addImage() {
        // A fixed non-empty string is stored so the content view shows. The state changes before
        // OnAdd runs, so the callback already sees the new GetImageFile result.
        SetImageFile("aa");
        if (onClickEvent != null) {
            onClickEvent.OnAdd();
        }
    }
    // endregion add image

    // region remove image
    private void removeImage() {
        // The file is cleared first, which switches back to the empty view, and then OnRemove is
        // called if a listener is set.
        SetImageFile("");
        if (onClickEvent != null) {
            onClickEvent.OnRemove();
        }
    }
    // endregion remove image

    /**
     * 操作回调
     */
    public interface OnClickEvent {
        /**
         * 添加图片回调
         */
        void OnAdd();

        /**
         * 移除图片回调
         */
        void OnRemove();
    }
}
