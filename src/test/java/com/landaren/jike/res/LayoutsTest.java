package com.landaren.jike.res;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.landaren.jike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout the code names inflates with the view classes it declares (custom views, support widgets, fragments). */
    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (field.getName().equals("sigle_chat_activity")) {
                continue; // its <fragment> (ChatFragment) needs SigleChatActivity as host: the chat job tests open it
            }
            try {
                FrameLayout parent = new FrameLayout(activity);
                inflater.inflate(field.getInt(null), parent, true);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
