/*
 * Builds a loading indicator as a LinearLayout that holds a Glide-loaded image and a caption,
 * which stays hidden until setText gives it non-empty text. sid is only stored and returned, and
 * it starts as an empty string.
 */
package com.telvaren.xdj.commons.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvaren.xdj.appframework.R;
import com.telvaren.xdj.commons.util.DensityUtil;

public class LoadingView extends LinearLayout {

    private TextView textView;
    private String sid = "";
    private String textContent = "";

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        //设置loading视图
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The fixed 20x22 dp size overrides the WRAP_CONTENT given above.
        params.width = DensityUtil.dip2px(context, 20f);
        params.height = DensityUtil.dip2px(context, 22f);
        // The layout is inflated with no parent, so its root must itself be an ImageView for this
        // cast to succeed; its own layout params are replaced on the next line.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_loading, null);
        imageView.setLayoutParams(params);
        RequestOptions options = new RequestOptions()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerCrop();
        // Glide loads the drawable asynchronously at high priority and crops it to fill the 20x22
        // dp box.
        Glide.with(context).load(R.drawable.img_loading).apply(options).into(imageView);
        addView(imageView);


        params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        //设置加载中Text
        textView = new TextView(context);
        textView.setText("加载中");
        // In sp, so the caption scales with the user's font size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        // The padding is in raw pixels, not dp, so the spacing is relatively smaller on denser
        // screens.
        textView.setPadding(0, 3, 0, 10);
        textView.setVisibility(View.GONE);
        textView.setLayoutParams(params);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView);
    }

    public void setText(String text) {
        textContent = text;
        // Null and empty text both clear the caption and collapse it with GONE, leaving the image
        // alone. textContent still keeps the value passed in, so getText can return null.
        if(TextUtils.isEmpty(text)){
            textView.setText("");
            textView.setVisibility(View.GONE);
        }else{
            textView.setText(textContent);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public String getText() {
        return textContent;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
