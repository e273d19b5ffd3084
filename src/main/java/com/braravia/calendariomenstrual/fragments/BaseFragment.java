/*
 * Base class for the pager's fragments: it holds a dirty flag that setDirty raises and nothing
 * here clears, plus an abstract refresh each page implements to redraw itself.
 */
package com.braravia.calendariomenstrual.fragments;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment
{
    boolean dirty = false;

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty()
    {
        dirty = true;
    }

    /**
     * Actualiza la vista del fragment
     */
    public abstract void refresh();

}
