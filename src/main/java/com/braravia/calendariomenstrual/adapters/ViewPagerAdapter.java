/*
 * Supplies the four pages of a ViewPager2: dashboard at position 0, calendar at 1, notes at 2 and
 * configuration at 3. createFragment builds a fresh fragment each time the pager asks for a page.
 * getFragment looks up an existing page through the activity's fragment manager by tag.
 */
package com.braravia.calendariomenstrual.adapters;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.braravia.calendariomenstrual.fragments.BaseFragment;
import com.braravia.calendariomenstrual.fragments.CalendarFragment;
import com.braravia.calendariomenstrual.fragments.ConfigurationFragment;
import com.braravia.calendariomenstrual.fragments.DashboardFragment;
import com.braravia.calendariomenstrual.fragments.NoteFragment;

public class ViewPagerAdapter extends FragmentStateAdapter
{
    FragmentActivity activity = null;

    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity)
    {
        super(fragmentActivity);

        activity = fragmentActivity;
    }

    /**
     * Any position other than 1, 2 or 3, including 0, yields the dashboard, so the dashboard is
     * also the fallback page.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position)
    {
        // Return a NEW fragment instance in createFragment(int)
        if (position == 1)
        {
            Log.d("Pager", "Cargando calendar");
            return new CalendarFragment();
        }
        else if (position == 2)
        {
            Log.d("Pager", "Cargando notas");
            return new NoteFragment();
        }
        else if (position == 3)
        {
            Log.d("Pager", "Cargando config");
            return new ConfigurationFragment();
        }
        else
        {
            Log.d("Pager", "Cargando dashboard");
            return new DashboardFragment();
        }

    }

    /**
     * Returns null when no fragment carries the tag. It throws ClassCastException if the fragment
     * found does not extend BaseFragment.
     */
    public BaseFragment getFragment(String tag)
    {
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public long getItemId(int position)
    {
        // Return a stable id, default is position
        return super.getItemId(position);
    }

    @Override
    public int getItemCount()
    {
        // The count of four must match the positions handled in createFragment.
        return 4;
    }
}
