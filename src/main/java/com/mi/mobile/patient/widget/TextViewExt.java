/*
 * Extends TextView so that, when the styled autoLink attribute is 1, text passes through
 * SmileUtils and StringUtil, and each http or https URL found becomes an underlined span that
 * opens WebViewActivity. Every setText call also installs a touch listener that times presses. A
 * release after more than 500 ms opens a CommonSimpleDialog offering copy and, if enabled, delete;
 * a quicker release reports a reply click to the Listener. The URL spans read the long-press flag
 * this sets, so a long press does not also open the link.
 */
package com.mi.mobile.patient.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.CommonSimpleDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewExt extends TextView {
    public static String DELETE_REPLY_ACTION = "delete_reply";
    private Context mContext = null;
    /**
     * Lets the anonymous listeners below pass this view to Listener callbacks, where this would
     * mean the listener object itself.
     */
    private final TextViewExt mInstace = this;
    /**
     * Read from the styled attributes; only the value 1 turns on URL handling in setText, and any
     * other value shows text unchanged.
     */
    private int autoLink = 0;
    private Boolean deleteAvaliable = false;
    private String copyMsg;

    public TextViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LoadStyles(attrs, defStyle);
        this.setClickable(true);
    }

    public TextViewExt(Context context) {
        this(context, null);
    }

    /**
     * Delegates with R.attr.TextViewExtStyle as the default style attribute, so a theme can supply
     * the autoLink value.
     */
    public TextViewExt(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.TextViewExtStyle);
        mContext = context;
    }

    public void LoadStyles(AttributeSet attrs, int defStyle) {
        // mContext must already be assigned here; the three-argument constructor sets it just
        // before calling this method.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.TextViewExt, defStyle, 0);
        autoLink = a.getInt(2, 0);
        a.recycle();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (autoLink == 1) {
            Spannable span = SmileUtils.getSmiledText(mContext, text);
            List<String> urlList = new ArrayList<String>();
            // Converting the Spannable to a String drops its spans, so when URLs are found the
            // displayed text is this plain formatted string with only the URL spans added.
            String formartSpan = StringUtil.getUrlFormatStr(span + "");
            Pattern p = Pattern.compile("(?i)(http:|https:)//[^\u4e00-\u9fa5\\s]+", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(formartSpan);
            while (m.find()) {
                urlList.add(m.group());
            }
            if (urlList.isEmpty()) {
                super.setText(span, BufferType.SPANNABLE);
            } else {
                // LinkMovementMethod is what makes ClickableSpan respond to taps; without it the
                // URLs would be styled but inert.
                this.setMovementMethod(LinkMovementMethod.getInstance());
                super.setText(addClickablePart(formartSpan, urlList), BufferType.SPANNABLE);
            }
        } else {
            super.setText(text, BufferType.NORMAL);
        }
        // Re-attached on every setText so press timing works whichever branch ran.
        this.setOnTouchListener(onTouch);
    }


    @Override
    public void setTextColor(int color) {
        // getAutoLinkMask is TextView's own link mask, not the autoLink field; with a zero mask
        // the requested color is ignored and the current color stays.
        int mLinkify = getAutoLinkMask();
        if (mLinkify != 0) {
            super.setTextColor(color);
        }
    }


    /**
     * Presses held longer than this many milliseconds between down and up count as long presses.
     */
    private final static long CLICK_DELAY = 500;
    private long lastClickTime;
    private boolean isLongPress;
    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isLongPress = false;
                    lastClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // For example, a down at 0 ms and an up at 600 ms gives 600 > 500, so the
                    // dialog opens; an up at 300 ms reports a reply click instead.
                    if (System.currentTimeMillis() - lastClickTime > CLICK_DELAY) {
                        isLongPress = true;
                        final CommonSimpleDialog dialog = new CommonSimpleDialog(mContext);
                        if (deleteAvaliable) {
                            dialog.setDeleteShow();
                            dialog.setDeleteClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onLongClickDeleteListner(mInstace);
                                    dialog.dismiss();
                                }
                            });
                        }

                        dialog.setCopyClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies copyMsg when it holds text, otherwise the displayed text
                                // converted to a String.
                                ClipData clip = ClipData.newPlainText("copy", StringUtil.isEmpty(copyMsg) ? getText() + "" : copyMsg);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        if (listener != null) {
                            listener.onClickReplyListner(mInstace);
                        }
                    }
                    break;
                default:
                    break;
            }


            // Returning false leaves the event to TextView, so the movement method still delivers
            // taps to URL spans.
            return false;
        }
    };


    public void setDeleteAvaliable(Boolean deleteAvaliable) {
        this.deleteAvaliable = deleteAvaliable;
    }

    public void setCopyMsg(String copyMsg) {
        this.copyMsg = copyMsg;
    }


    private SpannableStringBuilder addClickablePart(String messageStr, List<String> urlList) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(messageStr);
        for (String urlPath : urlList) {
            // indexOf finds only the first occurrence, so a URL appearing twice in the text gets
            // one span, and a repeated list entry adds another span over that same range.
            if (messageStr.contains(urlPath)) {
                final String messageUrlPath = urlPath;
                int start = messageStr.indexOf(urlPath);
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The touch listener runs before TextView's own handling, so on a long
                        // press this flag is already true when the span's click arrives.
                        if (!isLongPress) {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("web_url", messageUrlPath);
                            mContext.startActivity(intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#6063D6"));
                        ds.setUnderlineText(true);
                    }
                }, start, start + urlPath.length(), 0);
            }
        }
        return ssb;
    }





    /**
     * Receives reply taps and delete requests; reply taps are skipped while it is null.
     */
    private Listener listener;

    public void setListener(Listener mListener) {
        this.listener = mListener;
    }

    public interface Listener {
        void onLongClickDeleteListner(View view);

        void onClickReplyListner(View view);
    }


}
