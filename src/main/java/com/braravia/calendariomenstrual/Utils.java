package com.braravia.calendariomenstrual;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class Utils {

    /**
     * The plain-text share intent that drawer row 6 starts, carrying R.string.social_share_text.
     */
    public static Intent share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.social_share_text));
        return intent;
    }

    /**
     * Colours the selection dividers of every spinner inside a date picker. A picker in calendar
     * mode has none and is left as it is.
     */
    public static void setDatePickerDividerColor(DatePicker datePicker, int color) {
        setDividerColorBelow(datePicker, color);
    }

    private static void setDividerColorBelow(View view, int color) {
        if (view instanceof NumberPicker) {
            setNumberPickerDividerColor((NumberPicker) view, color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setDividerColorBelow(group.getChildAt(i), color);
            }
        }
    }

    /**
     * The platform has no setter for the divider's colour, so its drawable is replaced. Where the
     * field can't be reached the picker keeps its own dividers.
     */
    public static void setNumberPickerDividerColor(NumberPicker numberPicker, int color) {
        try {
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(numberPicker, new ColorDrawable(color));
            numberPicker.invalidate();
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
