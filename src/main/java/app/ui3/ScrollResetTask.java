/*
 * A Runnable that moves one tag list, fixed at construction, back to its start.
 */
package app.ui3;

import com.galmebex.readlib.v3.view.TagList;

/**
 * Scrolls a {@link TagList} back to its start.
 */
public class ScrollResetTask implements Runnable
{
    // -----------------------------------------------------------------------------------
    public final TagList list;

    // -----------------------------------------------------------------------------------
    public ScrollResetTask(TagList list)
    {
        this.list = list;
    }

    // -----------------------------------------------------------------------------------
    @Override
    public void run()
    {
        // scrollTo sets an absolute offset, so running the task more than once gives the same
        // result.
        list.scrollTo(0, 0);
    }
}
