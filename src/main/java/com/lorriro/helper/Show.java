/*
 * Shows short toasts: text from a string or string resource, or an empty toast whose background is
 * a drawable placed by gravity and offsets. The PTZ overload picks one of eight directional images
 * from the move direction and places it at the matching edge of a given rectangle. In portrait it
 * first shifts rect.top by the status bar height, read through reflection. It keeps that toast in
 * the static field, so the next call cancels it before showing another.
 */
package com.lorriro.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrirel.R;
import com.lorriro.utils.Constant;

import java.io.InputStream;
import java.lang.reflect.Field;

public class Show {
    /**
     * Holds the last directional toast; only the PTZ overload reads or replaces it, and it cancels
     * the old one first.
     */
    public static Toast toast;

    public static void toast(Context con, int id)
    {
        Toast.makeText(con, con.getResources().getString(id), Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context con, String text)
    {
        Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
    }

    public static Toast toast(Context con, int bmpId, int gravity, int xOffset, int yOffset)
    {
        Toast toast = Toast.makeText(con, "", Toast.LENGTH_SHORT);
        // The cast assumes the default toast view is a LinearLayout. The text is empty, so only
        // the background image shows.
        LinearLayout toastLayout = (LinearLayout)toast.getView();
        toastLayout.setBackgroundResource(bmpId);//设置Toast的大背景图片

        // The offsets are measured from the edges named by the gravity, so with BOTTOM a y offset
        // of 220 lifts the toast 220 px from the bottom.
        toast.setGravity(gravity, xOffset, yOffset);//设置Toast显示的位置
        toast.show();
        return toast;
    }

    private Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and no alpha, which halves memory against ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }

    /**
     * height is the full height used to turn rect.bottom into a distance from the bottom edge; for
     * example, height 1920 and rect.bottom 1700 give a y offset of 220.
     */
    public static void toast(Context con, int height, Rect rect, int moveDirection, boolean isLand) {
        if (toast != null) {
            toast.cancel();
        }
        @SuppressWarnings("rawtypes")
        Class c = null;
        try {
            int fieldy = 0;

            if (!isLand) {
                // In portrait the status bar height is read from the hidden internal dimen resource
                c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The field holds a resource id, which is parsed from its string form and then
                // resolved to pixels.
                int fieldn = Integer.parseInt(field.get(obj).toString());
                fieldy = con.getResources().getDimensionPixelSize(fieldn);

                // This changes the caller's Rect as well; for example, a status bar of 72 px moves
                // top from 300 to 228.
                rect.top -= fieldy;
            }

            // Any other direction shows nothing, and the earlier toast has already been cancelled.
            switch (moveDirection) {
                case Constant.MD_LEFT_UP:
                    toast = toast(con, R.drawable.btn_ptz_upleft_toast, Gravity.TOP | Gravity.LEFT, 0, rect.top);
                    break;
                case Constant.MD_RIGHT_UP:
                    toast = toast(con, R.drawable.btn_ptz_upright_toast, Gravity.TOP | Gravity.RIGHT, 0, rect.top);
                    break;
                case Constant.MD_LEFT_DOWN:
                    toast = toast(con, R.drawable.btn_ptz_downleft_toast, Gravity.BOTTOM | Gravity.LEFT, 0, height - rect.bottom);
                    break;
                case Constant.MD_RIGHT_DOWN:
                    toast = toast(con, R.drawable.btn_ptz_downright_toast, Gravity.BOTTOM | Gravity.RIGHT, 0, height - rect.bottom);
                    break;
                case Constant.MD_UP:
                    toast = toast(con, R.drawable.btn_ptz_up_toast, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top);
                    break;
                case Constant.MD_DOWN:
                    toast = toast(con, R.drawable.btn_ptz_down_toast, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height - rect.bottom);
                    break;
                case Constant.MD_LEFT:
                    // With vertical centring, -fieldy raises the toast by the status bar height in
                    // portrait; in landscape fieldy stays 0.
                    toast = toast(con, R.drawable.btn_ptz_left_toast, Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, -fieldy);
                    break;
                case Constant.MD_RIGHT:
                    toast = toast(con, R.drawable.btn_ptz_right_toast, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, -fieldy);
                    break;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
