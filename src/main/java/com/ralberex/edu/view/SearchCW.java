/*
 * A full-screen, focusable popup over a translucent backdrop that offers four text choices.
 * Clicking one stores its 1-based number in mTarget and dismisses the popup, and the caller reads
 * it through getTarget. setCurrentSel colours the chosen item blue and the rest black.
 */
package com.ralberex.edu.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralberex.edu.R;

public class SearchCW extends PopupWindow {

    /**
     * Static, so every construction reloads both colours from that context's resources.
     */
    private static int COLOR_BLACK;

    private static int COLOR_BLUE;

    private static final int COUNT = 4;

    /**
     * Starts at 4, the number the fourth item (R.id.all) gives, so a popup dismissed without a
     * click reports that choice.
     */
    protected int mTarget = 4;

    private TextView[] mContent = new TextView[COUNT];

    public SearchCW(Context context) {
        super(context);
        initView(context);
    }

    public int getTarget() {

        return mTarget;
    }

    /**
     * Takes the same 1-based number as mTarget. With current 2 the index is 1, so only one_month
     * turns blue; a value outside 1 to 4 leaves every item black.
     */
    public void setCurrentSel(int current) {
        int index = current - 1;
        int color;
        for (int i = 0; i < COUNT; i++) {
            color = COLOR_BLACK;
            if (i == index) {
                color = COLOR_BLUE;
            }
            mContent[i].setTextColor(color);
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_cw,
                null);
        setContentView(view);
        Resources res = context.getResources();
        COLOR_BLACK = res.getColor(R.color.color_black);
        COLOR_BLUE = res.getColor(R.color.color_blue);

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);

        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        mContent[0] = (TextView) view.findViewById(R.id.one_week);
        mContent[1] = (TextView) view.findViewById(R.id.one_month);
        mContent[2] = (TextView) view.findViewById(R.id.three_month);
        mContent[3] = (TextView) view.findViewById(R.id.all);
        for (int i = 0; i < COUNT; i++) {
            setOnItemClickListener(i);
        }
    }

    /**
     * Each listener captures its own index and stores index plus one, so one_week gives 1 and all
     * gives 4.
     */
    private void setOnItemClickListener(final int index) {
        mContent[index].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTarget = index + 1;
                dismiss();
            }
        });
    }
}
