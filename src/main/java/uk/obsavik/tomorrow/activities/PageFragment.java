/*
 * One task list, today or tomorrow, shown in a `RecyclerView` with a `TaskAdapter`. The host
 * activity must implement `OnTaskChangedListener` and be a `MainActivity`. It supplies the initial
 * list through `getTasks(listType)` and pushes later changes through `listUpdated`. Taps, checkbox
 * changes, drags and swipes are only reported to the host; the fragment does not change the list
 * itself. Which swipe direction deletes and which moves a task depends on `listType`.
 */
package uk.obsavik.tomorrow.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;

import uk.obsavik.tomorrow.R;
import uk.obsavik.tomorrow.databinding.FragmentTaskBinding;
import uk.obsavik.tomorrow.tasks.Task;
import uk.obsavik.tomorrow.tasks.TaskAdapter;
import uk.obsavik.tomorrow.util.TomorrowApp;

public class PageFragment
        extends Fragment
{
    /**
     * Besides choosing which list to load, the type decides which swipe direction moves and which
     * deletes.
     */
    public static final int LIST_TODAY = 0;
    public static final int LIST_TOMORROW = 1;
    /**
     * Null until `onCreateView` runs; `listUpdated` checks for this.
     */
    public TaskAdapter adapter;
    private FragmentTaskBinding binding;
    private TomorrowApp app;
    private int listType = LIST_TODAY;
    private OnTaskChangedListener listener;
    private Context mContext;

    /**
     * A framework-recreated fragment comes through here and shows the today list unless
     * `setListType` is called afterwards.
     */
    public PageFragment()
    {
        listType = LIST_TODAY;
    }

    public PageFragment(int listType)
    {
        this.listType = listType;
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        // The host must implement `OnTaskChangedListener`, otherwise attaching throws
        // `ClassCastException`.
        listener = (OnTaskChangedListener) context;
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmentTaskBinding.inflate(inflater, container, false);

        // Set up list
        System.out.println("ON CREATE");

        app = (TomorrowApp) getActivity().getApplication();
        binding.list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskAdapter(mContext);
        adapter.setOnClick(new TaskAdapter.ClickListener()
        {
            @Override
            public void onItemClick(int position, Task task)
            {
                listener.taskClicked(task);
            }

            @Override
            public void onItemChecked(int position, Task task, boolean isChecked)
            {
                listener.taskCompleted(task, isChecked);
            }
        });

        binding.list.setAdapter(adapter);
        // Relies on the host being a `MainActivity`; the initial list comes from it, not from
        // saved state.
        adapter.setTaskList(((MainActivity) mContext).getTasks(listType));
        System.out.println(listType);
        updateEmpty();
        ((SimpleItemAnimator) binding.list.getItemAnimator()).setSupportsChangeAnimations(false);

        // The direction flags passed here are superseded by `getMovementFlags`, which the helper
        // queries for each item.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
        {

            private final ColorDrawable redBackground = new ColorDrawable(Color.parseColor("#F44336"));
            private final ColorDrawable greenBackground = new ColorDrawable(Color.parseColor("#4CAF50"));
            private final Drawable deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.delete);
            private final Drawable moveToday = ContextCompat.getDrawable(getContext(), R.drawable.move_today);
            private final Drawable moveTomorrow = ContextCompat.getDrawable(getContext(), R.drawable.move_tomorrow);

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target)
            {
                // The from/to pair is only reported; returning false tells `ItemTouchHelper` the
                // move was not applied here.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                Task t = adapter.getTaskAtPosition(from);
                listener.taskMovedInList(t, from, to);
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder)
            {
                // `START` and `END` follow the layout direction, so in a left-to-right layout
                // `START` is a swipe to the left.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction)
            {
                // Today list: swiping toward start deletes and toward end moves the task. Tomorrow
                // list reverses this, so in a left-to-right layout the move always points toward
                // the other page.
                int delete = ItemTouchHelper.START;
                int move = ItemTouchHelper.END;
                if (listType == LIST_TOMORROW)
                {
                    move = ItemTouchHelper.START;
                    delete = ItemTouchHelper.END;
                }


                // Any direction that is neither value is ignored.
                if (direction == delete)
                {
                    // Delete
                    Task task = adapter.getTaskAtPosition(viewHolder.getAdapterPosition());
                    listener.taskDeleted(task);
                }
                else if (direction == move)
                {
                    // Move
                    Task task = adapter.getTaskAtPosition(viewHolder.getAdapterPosition());
                    listener.taskChangedList(task);
                }
            }


            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
            {
                // Red with the delete icon is the default; green with a move icon is used only for
                // the drag direction that moves the task. The choice uses the sign of `dX`, which
                // is physical left/right, not start/end.
                Drawable icon = deleteIcon;
                ColorDrawable background = redBackground;
                if (dX > 0 && listType == LIST_TODAY)
                {
                    background = greenBackground;
                    icon = moveTomorrow;
                }
                else if (dX < 0 && listType == LIST_TOMORROW)
                {
                    background = greenBackground;
                    icon = moveToday;
                }


                View itemView = viewHolder.itemView;

                int itemViewLeft = itemView.getLeft();
                int itemViewRight = itemView.getRight();
                int itemViewTop = itemView.getTop();
                int itemViewBottom = itemView.getBottom();

                // Centres the icon vertically and uses the same inset from the edge, e.g. a 168 px
                // row with a 72 px icon gives a 48 px margin.
                int iconMargin = (viewHolder.itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
                int iconLeftBound;
                if (dX > 0)
                {
                    // A rightward drag fills from the item's left edge to x = dX; a leftward drag
                    // below fills from the right edge back by |dX|.
                    background.setBounds(itemViewLeft, itemViewTop, (int) dX, itemViewBottom);
                    iconLeftBound = itemViewLeft + iconMargin;
                    icon.setBounds(iconLeftBound, itemViewTop + iconMargin, iconLeftBound + deleteIcon.getIntrinsicWidth(), itemViewBottom - iconMargin);
                }
                else
                {
                    background.setBounds(itemViewRight + (int) dX, itemViewTop, itemViewRight, itemViewBottom);
                    iconLeftBound = itemViewRight - iconMargin;
                    icon.setBounds(iconLeftBound - deleteIcon.getIntrinsicWidth(), itemViewTop + iconMargin,
                            iconLeftBound, itemViewBottom - iconMargin);
                    icon.setLevel(0);
                }

                background.draw(c);
                // The icon is clipped to the revealed strip, so a short swipe shows only part of
                // it; `restore` removes the clip before the default drawing runs.
                c.save();

                if (dX > 0)
                    c.clipRect(itemViewLeft, itemViewTop, (int) dX, itemViewBottom);
                else
                    c.clipRect(itemViewRight + (int) dX, itemViewTop, itemViewRight, itemViewBottom);

                icon.draw(c);

                c.restore();

                // The superclass call is what actually translates the item by `dX` and `dY`.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(binding.list);


        return binding.getRoot();
    }

    private void updateEmpty()
    {
        // The empty-state view is shown exactly when the adapter has zero items.
        if (adapter.getItemCount() == 0)
            binding.empty.setVisibility(View.VISIBLE);
        else
            binding.empty.setVisibility(View.GONE);
    }

    public void listUpdated(List<Task> tasks)
    {
        // Before `onCreateView` the update is dropped; the list is instead fetched from
        // `MainActivity` when the view is created.
        if (adapter != null)
        {
            adapter.setTaskList(tasks);
            updateEmpty();
        }
    }

    public void setListType(int lt)
    {
        // Swipe handling and drawing read `listType` on each event, so a change applies to them at
        // once, but the shown list changes only on the next `onCreateView`.
        this.listType = lt;
        System.out.println("Setting list type " + lt);
    }

    /**
     * Callbacks through which every user action on a task reaches the host activity.
     */
    public interface OnTaskChangedListener
    {
        void taskCompleted(Task task, boolean completed);

        void taskDeleted(Task task);

        void taskClicked(Task task);

        void taskChangedList(Task task);

        void taskMovedInList(Task task, int from, int to);
    }
}
