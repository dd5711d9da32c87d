/*
 * Shows the notifications stored in the news-feed content provider that have deleted=0, newest
 * alert first, loaded through a CursorLoader and bound by an inner CursorAdapter. Every row shares
 * one touch listener that tells a tap from a horizontal swipe. A swipe past a quarter of the row
 * width animates the row out and marks it deleted on a background thread. Once the reloaded list
 * no longer shows that row, the remaining rows slide into their new places. The shared flags
 * mSwiping and mAnimating, together with disabling the ListView, block a new gesture until that
 * chain of animations finishes, and an undo banner restores the last deleted id either after a
 * swipe or when the details screen reports a deletion.
 */
package com.drabevex.bancapp.android.news.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.BancappTimeUtils;
import com.drabevex.bancapp.android.news.widget.BackgroundContainer;
import com.drabevex.bancapp.android.providers.NewsFeedProvider;
import com.drabevex.bancapp.android.ui.BancAppActivty;

import java.util.HashMap;

public class NotificationsListActivity extends BancAppActivty implements LoaderManager.LoaderCallbacks<Cursor>,
        IfLoaderIdFactory {

    /**
     * Full length in milliseconds of a swipe-out or snap-back; the touch listener scales it by the
     * distance the row still has to travel.
     */
    private static final int SWIPE_DURATION = 250;
    private static final int MOVE_DURATION = 150;
    /**
     * An ACTION_UP that comes within this many milliseconds of ACTION_DOWN, with no swipe started,
     * counts as a tap.
     */
    private static final long MAX_CLICK_DURATION = 200;
    /**
     * Request code for NotificationDetailsActivity. RESULT_DELETED_MESSAGE is the result code that
     * means the details screen deleted the message and returned its id in the "id" extra.
     */
    public static final int SHOW_MESSAGE_REQUEST = 1;
    public static final int RESULT_DELETED_MESSAGE = 2;

    private ListView notificationsList;
    private TextView noNotifications;
    private LayoutInflater inflater;
    private NotificationsCursorAdapter notificationsCursorAdapter;
    /**
     * Set from createLoaderId in onCreate, so with a fresh factory counter it is 0; onCreateLoader
     * and the finish and reset callbacks compare against it.
     */
    private int notificationsLoaderId = 0;
    private int factoryLoaderId = 0;
    /**
     * Colour used to tint each row icon and title; onCreate fills it from the "sectionColor" extra
     * or a colour resource.
     */
    private int sectionColor = 0;
    private int currentPosition = 0;
    private LinearLayout undoBanner;
    private ImageView undoIcon;
    private TextView undoButton;
    /**
     * Id that undo will restore. 0 means no undo is pending; onPause and undeleteMessage both
     * reset it to 0.
     */
    private long messageDeletedId = 0;
    private BackgroundContainer mBackgroundContainer;
    /**
     * mSwiping is set once a drag crosses the touch slop and mAnimating while a swipe animation
     * runs; each end path of a swipe clears both together and re-enables the list.
     */
    private boolean mSwiping = false;
    private boolean mAnimating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_list);

        mBackgroundContainer = (BackgroundContainer) findViewById(R.id.listViewBackground);

        Intent i = getIntent();
        currentPosition = i.getIntExtra("id", currentPosition);
        setRimColor(ContextCompat.getColor(this, R.color.section_notifications_toolbar));
        // The colour resource is only a fallback for when the caller sends no "sectionColor"
        // extra.
        sectionColor = i.getIntExtra("sectionColor", getResources().getColor(R.color.section_notifications));
        noNotifications = findViewById(R.id.no_notifications);
        undoBanner = findViewById(R.id.undo_banner);
        inflater = getLayoutInflater();
        // The adapter starts without a cursor until onLoadFinished supplies one. mTouchListener is
        // already set here because field initializers run before onCreate, even though the field
        // is declared further down.
        notificationsCursorAdapter = new NotificationsCursorAdapter(NotificationsListActivity.this, null, 0, mTouchListener);

        notificationsList = findViewById(R.id.news_list);
        notificationsList.setAdapter(notificationsCursorAdapter);
        // A row can also be opened by the tap detection in mTouchListener; both routes go through
        // showMessageDetails.
        notificationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showMessageDetails(id);
            }
        });

        undoIcon = findViewById(R.id.undo_icon);
        // Hides the banner and restores the pending message. undeleteMessage hides the banner as
        // well, so the text button needs no extra step.
        undoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undoBanner.setVisibility(View.GONE);
                undeleteMessage();
            }
        });

        undoButton = findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undeleteMessage();
            }
        });

        // The id has to exist before initLoader, which calls onCreateLoader with it.
        notificationsLoaderId = createLoaderId();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportLoaderManager().initLoader(notificationsLoaderId, null, this);

        // Entering the list clears the status-bar notification posted under this id.
        cancelNotification();

        ((BancappApplication) getApplication()).logFirebaseScreen(this, "Notifications");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the banner and clearing the pending id here means undo is only offered while this
        // screen stays in the foreground.
        undoBanner.setVisibility(View.GONE);
        messageDeletedId = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHOW_MESSAGE_REQUEST) {
            if (resultCode == RESULT_DELETED_MESSAGE) {
                // Falls back to 0, the "no pending undo" value, when the result carries no id.
                messageDeletedId = data.getLongExtra("id", 0);
                undoBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the details screen for a row _id and waits for its result in onActivityResult. The row
     * is marked read even when the activity start throws.
     */
    private void showMessageDetails(long id) {
        try {
            Intent details = new Intent(NotificationsListActivity.this, NotificationDetailsActivity.class);
            // The fixed colour resource is passed here, not the sectionColor field that may have
            // come from the caller.
            details.putExtra("sectionColor", ContextCompat.getColor(NotificationsListActivity.this, R.color.section_notifications));
            details.putExtra("id", id);
            startActivityForResult(details, SHOW_MESSAGE_REQUEST);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        markNotificationRead(id);
    }

    private void cancelNotification() {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(R.layout.activity_notification_list);
    }

    /**
     * True from API 11 (Honeycomb) upward, where View offers translationX, alpha and animate().
     * Below that level the code moves rows with view animations instead.
     */
    private boolean isRuntimePostGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * One listener shared by every row. It stores the down position, decides between tap and swipe
     * on ACTION_UP, drags the row on ACTION_MOVE and starts animateSwipe when the finger lifts.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Read once, on the first touch, from ViewConfiguration; -1 marks it as not fetched yet.
        private int mSwipeSlop = -1;
        float mDownX;
        private long startClickTime;

        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {
            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(NotificationsListActivity.this).
                        getScaledTouchSlop();
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The start time is recorded even while an animation runs, so each gesture
                    // measures its own duration.
                    startClickTime = System.currentTimeMillis();
                    if (mAnimating) {
                        return true;
                    }
                    mDownX = motionEvent.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    // mSwiping stays true from the slop crossing until the swipe animation ends,
                    // so a quick tap during that time is not treated as a click.
                    long clickDuration = System.currentTimeMillis() - startClickTime;
                    if (clickDuration < MAX_CLICK_DURATION && !mSwiping) {
                        // Its a click, not a swipe
                        int position = notificationsList.getPositionForView(view);
                        // The row view is mapped to its adapter position, and getItemId returns
                        // that row's _id from the cursor.
                        long id = notificationsCursorAdapter.getItemId(position);
                        showMessageDetails(id);
                        return true;
                    }

                    if (mAnimating) {
                        return true;
                    }
                    if (mSwiping) {
                        // getX is relative to the row, which has already been moved by
                        // translationX. Adding the translation back measures the drag against the
                        // row's original place, so deltaX is the total drag.
                        float x = motionEvent.getX() + (isRuntimePostGingerbread() ? view.getTranslationX() : 0);
                        float deltaX = x - mDownX;
                        float deltaXAbs = Math.abs(deltaX);
                        float fractionCovered;
                        float endX;
                        boolean remove;
                        // Integer division sets the threshold. For a 1080 px row it is 270 px: a
                        // 540 px drag to the left gives fractionCovered 0.5 and endX -1080, while
                        // a 100 px drag snaps back with fractionCovered about 0.907.
                        if (deltaXAbs > view.getWidth() / 4) {
                            // Greater than a quarter of the width - animate it out
                            fractionCovered = deltaXAbs / view.getWidth();
                            endX = deltaX < 0 ? -view.getWidth() : view.getWidth();
                            remove = true;
                        } else {
                            // Not far enough - animate it back
                            fractionCovered = 1 - (deltaXAbs / view.getWidth());
                            endX = 0;
                            remove = false;
                        }
                        // Animate position and alpha of swiped item
                        long duration = (int) ((1 - fractionCovered) * SWIPE_DURATION);
                        // The duration is the unfinished share of SWIPE_DURATION. In the examples
                        // above, 0.5 gives 125 ms, and 0.907 gives about 23 ms for the snap-back.
                        animateSwipe(view, endX, duration, remove);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mAnimating) {
                        return true;
                    }
                    float x = motionEvent.getX() + (isRuntimePostGingerbread() ? view.getTranslationX() : 0);
                    float deltaX = x - mDownX;
                    float deltaXAbs = Math.abs(deltaX);
                    if (!mSwiping) {
                        // Past the slop the gesture becomes a swipe. The ListView is told not to
                        // intercept, so vertical scrolling cannot take the gesture over, and the
                        // background container is shown at this row's top and height.
                        if (deltaXAbs > mSwipeSlop) {
                            mSwiping = true;
                            notificationsList.requestDisallowInterceptTouchEvent(true);
                            mBackgroundContainer.showBackground(view.getTop(), view.getHeight());
                        }
                    }
                    if (mSwiping) {
                        // The row follows the finger, with alpha fading as it moves away.
                        setSwipePosition(view, deltaX);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // On cancel the row snaps back to offset 0 with full alpha, and a swipe that
                    // is not yet animating is ended.
                    setSwipePosition(view, 0);
                    if (!mAnimating) {
                        mSwiping = false;
                        mBackgroundContainer.hideBackground();
                    }
                    break;
                default:
                    // Other actions are not consumed, so the framework may pass them on.
                    return false;
            }
            return true;
        }
    };

    /**
     * Last offset and alpha applied by the pre-Honeycomb path of setSwipePosition. They let
     * animateSwipe start from where the fill-after animation left the row.
     */
    private float mCurrentX = 0;
    private float mCurrentAlpha = 1.0f;

    /**
     * Disables the list and sets mAnimating, then animates the row to x. A removed row is passed
     * on to animateOtherViews; a row that snaps back ends the swipe state right away.
     */
    private void animateSwipe(final View view, float x, long duration, final boolean remove) {
        mAnimating = true;
        notificationsList.setEnabled(false);
        if (isRuntimePostGingerbread()) {
            view.animate().setDuration(duration).alpha(remove ? 0 : 1)
                    .translationX(x)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Alpha and translation are reset on the view itself because list rows
                            // are recycled. A removed row stays hidden until the list has reloaded
                            // and is reset then, so it must not come back transparent or offset.
                            if (!remove) {
                                view.setAlpha(1);
                                view.setTranslationX(0);
                            }
                            if (remove) {
                                animateOtherViews(notificationsList, view);
                            } else {
                                mBackgroundContainer.hideBackground();
                                mSwiping = false;
                                mAnimating = false;
                                notificationsList.setEnabled(true);
                            }
                        }
                    });
        } else {
            // Before Honeycomb the row is moved with a combined translate and alpha animation that
            // starts from the recorded offset and alpha.
            TranslateAnimation translate = new TranslateAnimation(mCurrentX, x, 0, 0);
            AlphaAnimation alpha = new AlphaAnimation(mCurrentAlpha, remove ? 0 : 1);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(translate);
            animation.addAnimation(alpha);
            animation.setDuration(duration);
            view.startAnimation(animation);

            setAnimationEndAction(animation, new Runnable() {
                @Override
                public void run() {
                    if (remove) {
                        animateOtherViews(notificationsList, view);
                    } else {
                        mBackgroundContainer.hideBackground();
                        mSwiping = false;
                        mAnimating = false;
                        notificationsList.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Puts the row at deltaX with alpha 1 - |deltaX| / width. For example, -250 px on a 1000 px
     * row gives alpha 0.75, and 0 restores full opacity.
     */
    private void setSwipePosition(View view, float deltaX) {
        float x = deltaX;
        float fractionCovered = Math.abs(x) / view.getWidth();
        if (isRuntimePostGingerbread()) {
            view.setTranslationX(x);
            view.setAlpha(1 - fractionCovered);
        } else {
            // View animations do not change layout properties, so an unmoving TranslateAnimation
            // and AlphaAnimation with fill-after keep the row drawn at the offset. The values are
            // also saved for animateSwipe.
            TranslateAnimation translate = new TranslateAnimation(x, x, 0, 0);
            mCurrentX = x;
            mCurrentAlpha = 1 - fractionCovered;
            AlphaAnimation alpha = new AlphaAnimation(mCurrentAlpha, mCurrentAlpha);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(translate);
            animation.addAnimation(alpha);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            view.startAnimation(animation);
        }
    }

    /**
     * Maps item id to row top before a deletion, for every visible row except the swiped one. The
     * pre-draw pass reads it to work out how far each row moved, then clears it.
     */
    private HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();

    /**
     * Records the current row tops, marks the swiped row deleted, then waits in a pre-draw
     * listener until the list has rebound without that id. It then animates each moved row from
     * its old top to its new one.
     */
    private void animateOtherViews(final ListView listView, final View view) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); ++i) {
            View child = listView.getChildAt(i);
            // Keys are item ids rather than positions, because positions shift once the deleted
            // row is gone.
            long itemId = notificationsCursorAdapter.getItemId(firstVisiblePosition + i);
            if (child != view) {
                mItemIdTopMap.put(itemId, child.getTop());
            }
        }
        int position = notificationsList.getPositionForView(view);
        final long deletedId = notificationsCursorAdapter.getItemId(position);
        // Shows the undo banner and writes the deleted time on a background thread; the listener
        // below waits until the list no longer shows this id.
        markNotificationDeleted(deletedId);
        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // The listener waits until the reloaded list no longer shows the deleted row and
                // then removes itself, so the slide-up runs once per deletion.
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                for (int i = 0; i < listView.getChildCount(); ++i) {
                    if (notificationsCursorAdapter.getItemId(firstVisiblePosition + i) == deletedId) {
                        return true;
                    }
                }
                observer.removeOnPreDrawListener(this);
                // The removed row's view is recycled, so its fade and offset are cleared before it
                // can show another item.
                if (isRuntimePostGingerbread()) {
                    view.setAlpha(1);
                    view.setTranslationX(0);
                }
                boolean firstAnimation = true;
                for (int i = 0; i < listView.getChildCount(); ++i) {
                    final View child = listView.getChildAt(i);
                    long itemId = notificationsCursorAdapter.getItemId(firstVisiblePosition + i);
                    Integer startTop = mItemIdTopMap.get(itemId);
                    int top = child.getTop();
                    if (startTop == null) {
                        // Animate new views along with the others. The catch is that they did not
                        // exist in the start state, so we must calculate their starting position
                        // based on neighboring views.
                        int childHeight = child.getHeight() + listView.getDividerHeight();
                        // A row that was off screen is assumed to come from one row height plus
                        // divider below, or above for the first child. For example, height 120,
                        // divider 2 and top 600 give a startTop of 722, so the row slides up 122
                        // px.
                        startTop = top + (i > 0 ? childHeight : -childHeight);
                    }
                    // Only rows whose top changed are animated. The first of them carries the end
                    // action that clears mSwiping and mAnimating and re-enables the list.
                    if (startTop != top) {
                        int delta = startTop - top;
                        Runnable endAction = null;
                        if (firstAnimation) {
                            firstAnimation = false;
                            endAction = new Runnable() {
                                @Override
                                public void run() {
                                    mBackgroundContainer.hideBackground();
                                    mSwiping = false;
                                    mAnimating = false;
                                    notificationsList.setEnabled(true);
                                }
                            };
                        }
                        // The row starts shifted by delta on the Y axis and animates to 0, which
                        // is its new layout position.
                        moveView(child, 0, 0, delta, 0, endAction);
                    }
                }
                // The map is cleared for the next deletion; returning true lets this frame draw.
                mItemIdTopMap.clear();
                return true;
            }
        });
    }

    /**
     * Translates a view from the start to the end offsets over MOVE_DURATION and runs endAction
     * once when the animation finishes, if endAction is non-null.
     */
    private void moveView(View view, float startX, float endX, float startY, float endY, Runnable endAction) {
        if (isRuntimePostGingerbread()) {
            view.animate().setDuration(MOVE_DURATION);
            if (startX != endX) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, startX, endX);
                animator.setDuration(MOVE_DURATION);
                animator.start();
                setAnimatorEndAction(animator, endAction);
                // only set the listener for one of the animations
                // (they're both going to same list and same duration)
                endAction = null;
            }
            if (startY != endY) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startY, endY);
                animator.setDuration(MOVE_DURATION);
                animator.start();
                setAnimatorEndAction(animator, endAction);
            }
        } else {
            // Before Honeycomb one TranslateAnimation covers both axes, so the end action is
            // attached to it directly.
            TranslateAnimation translate = new TranslateAnimation(startX, endX, startY, endY);
            translate.setDuration(MOVE_DURATION);
            view.startAnimation(translate);
            if (endAction != null) {
                final Runnable finalEndAction = endAction;
                view.getAnimation().setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finalEndAction.run();
                    }
                });
            }
        }
    }

    /**
     * Adds a listener only when there is an action, so a null endAction costs nothing.
     */
    private void setAnimatorEndAction(Animator animator, final Runnable endAction) {
        if (endAction != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }
            });
        }
    }

    /**
     * Same as setAnimatorEndAction, for view animations.
     */
    private void setAnimationEndAction(Animation animation, final Runnable endAction) {
        if (endAction != null) {
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    endAction.run();
                }
            });
        }
    }

    /**
     * Hides the banner, writes deleted=0 for the pending id so the loader's selection shows the
     * row again, and clears the pending id.
     */
    private void undeleteMessage() {
        undoBanner.setVisibility(View.GONE);

        markNotificationUnDeleted(messageDeletedId);

        messageDeletedId = 0;
    }

    private void markNotificationRead(final long id) {
        // Seconds since the epoch, read on the calling thread before the worker starts.
        final long now = System.currentTimeMillis() / 1000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("read_date_time", now);
                // The provider write runs on a new thread, off the main thread. A non-zero
                // read_date_time makes bindView show the read icon.
                getContentResolver().update(NewsFeedProvider.NO_CONTENT_URI, values, "_id=" + id, null);
            }
        }).start();
    }

    private void markNotificationDeleted(final long id) {
        final long now = System.currentTimeMillis() / 1000;
        // The banner and pending id are set at once, before the background write finishes, so undo
        // is available right away.
        undoBanner.setVisibility(View.VISIBLE);

        messageDeletedId = id;
        // update in content provider
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("deleted", now);
                // The deletion time goes into deleted, so the row no longer matches the loader's
                // deleted=0 selection.
                getContentResolver().update(NewsFeedProvider.NO_CONTENT_URI, values, "_id=" + id, null);
            }
        }).start();

    }

    private void markNotificationUnDeleted(final long id) {
        // update in content provider
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                // 0 in deleted makes the row match the loader's selection again.
                values.put("deleted", 0);
                getContentResolver().update(NewsFeedProvider.NO_CONTENT_URI, values, "_id=" + id, null);
            }
        }).start();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the notifications loader is built; any other id returns null.
        if (id == notificationsLoaderId) {
            String[] projection = {"_id",
                    "news_content_id",
                    "title",
                    "intro",
                    "modified",
                    "read_date_time"};
            String selection = "deleted=0";

            // Rows are ordered by alert_date_time, newest first.
            return new CursorLoader(NotificationsListActivity.this, NewsFeedProvider.NO_CONTENT_URI, projection,
                    selection, null, "alert_date_time DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader != null) {
            if (loader.getId() == notificationsLoaderId) {
                // swapCursor hands back the old cursor without closing it, which leaves closing to
                // the CursorLoader that owns it.
                notificationsCursorAdapter.swapCursor(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader != null) {
            if (loader.getId() == notificationsLoaderId) {
                // Dropping the cursor on reset releases it; the overridden swapCursor then shows
                // the empty-list text.
                notificationsCursorAdapter.swapCursor(null);
            }
        }
    }

    /**
     * Binds cursor rows into list items. It also shows the empty-list label whenever its cursor is
     * missing or empty.
     */
    private class NotificationsCursorAdapter extends CursorAdapter {

        View.OnTouchListener mTouchListener;

        public NotificationsCursorAdapter(Context context, Cursor c, int flags, View.OnTouchListener onTouchListener) {
            super(context, c, flags);
            mTouchListener = onTouchListener;
        }

        @Override
        public Cursor swapCursor(Cursor c) {
            // The parent swap is done first; the override only adds the toggle of the empty-list
            // label.
            final Cursor oldCursor = super.swapCursor(c);

            //show help text
            if (c == null || c.getCount() == 0) {
                noNotifications.setVisibility(View.VISIBLE);
            } else {
                noNotifications.setVisibility(View.GONE);
            }

            return oldCursor;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Fills a row from the cursor: tinted icon, HTML title and intro, and the local
            // modified date. The read or unread icon is chosen from read_date_time.
            if (view != null && cursor != null) {
                final ImageView iconView = view.findViewById(R.id.inboxItem_imgIcon);
                iconView.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN);
                final long readDateTime = cursor.getLong(cursor.getColumnIndex("read_date_time"));
                // The icon is set at once only if the view is already measured. Otherwise the
                // global layout listener below sets it after layout.
                if (iconView.getMeasuredWidth() != 0 && iconView.getMeasuredHeight() != 0) {
                    if (readDateTime == 0) {
                        //not read yet
                        iconView.setImageResource(R.drawable.unread_message);
                    } else {
                        iconView.setImageResource(R.drawable.read_message);
                    }
                }
                final TextView title = view.findViewById(R.id.news_title);
                title.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("title"))));
                title.setTextColor(sectionColor);
                // An empty or missing intro clears the text, because recycled rows may still show
                // the previous row's intro.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("intro")))) {
                    ((TextView) view.findViewById(R.id.news_intro)).setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("intro"))));
                } else {
                    ((TextView) view.findViewById(R.id.news_intro)).setText("");
                }

                ((TextView) view.findViewById(R.id.news_date_time)).setText(BancappTimeUtils.getLocalModifiedDateFromIsoDate(getApplicationContext(),
                        cursor.getString(cursor.getColumnIndex("modified"))));

                // Added on every bind; the listener removes itself on its first callback, so each
                // one runs only once.
                iconView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Below Jelly Bean only the older removal method is available.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    iconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);//deprecated
                                } else {
                                    iconView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                if (readDateTime == 0) {
                                    //not read yet
                                    iconView.setImageResource(R.drawable.unread_message);
                                } else {
                                    iconView.setImageResource(R.drawable.read_message);
                                }
                            }
                        }
                );
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Inflating with the parent but attachToRoot false gives the row the ListView's layout
            // params without adding it.
            View view = inflater.inflate(R.layout.list_item_notifications, viewGroup, false);
            // The touch listener is attached only when a row is created, and recycled rows keep
            // it.
            view.setOnTouchListener(mTouchListener);

            return view;
        }
    }

    /**
     * A no-op Animation.AnimationListener, so the callers above override only onAnimationEnd.
     */
    static class AnimationListenerAdapter implements Animation.AnimationListener {

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

    }

    @Override
    public int createLoaderId() {
        return factoryLoaderId++;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
