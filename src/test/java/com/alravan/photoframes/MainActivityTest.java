package com.alravan.photoframes;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String[] shownOptions(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.listOptions);
        RecyclerView.Adapter adapter = list.getAdapter();
        String[] names = new String[adapter.getItemCount()];
        for (int i = 0; i < names.length; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names[i] = ((TextView) holder.itemView.findViewById(R.id.tvOptionName)).getText().toString();
        }
        return names;
    }

    @Test
    public void startShowsTheFrameCategories() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("[New Year, Romantic, Flower, Wooden, Wall]",
                java.util.Arrays.toString(shownOptions(activity)));
    }
}
