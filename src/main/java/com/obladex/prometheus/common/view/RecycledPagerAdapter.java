package com.obladex.prometheus.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elvishew.okskin.OkSkin;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Pager adapter that reuses page controllers. Destroyed pages go onto a stack and are popped
 * before any new controller is created, so a controller's view is created only once.
 */
public abstract class RecycledPagerAdapter <C extends ViewController> extends PagerAdapter {

    /**
     * Stack of the recycled view controllers.
     */
    private Stack<C> mRecycledItemsList;
    /**
     * List that keeps all the available view controllers so that they can be traversed later.
     */
    protected List<C> mAvailableItemsList;
    /**
     * Current context.
     */
    protected Context mContext;

    public RecycledPagerAdapter(Context context) {
        mRecycledItemsList = new Stack<C>();
        mAvailableItemsList = new ArrayList<C>();
        mContext = context;
    }

    /**
     * Create or recycle a new page and logically wrap it into a {@link com.obladex.prometheus.common.view.ViewController ViewController}.
     *
     * @param container
     * @param position
     */
    @SuppressWarnings("unchecked")
    @Override
    public final C instantiateItem(ViewGroup container, int position) {
        C viewController = createOrRecycleItem(container);
        // The view is added on every instantiation, whether new or reused. destroyItem removes it
        // before the controller can be popped again.
        container.addView(viewController.getView());

        onViewControllerAvailable(viewController, position);
        return viewController;
    }

    private C createOrRecycleItem(ViewGroup container) {
        C viewController;
        if (mRecycledItemsList.isEmpty()) {
            viewController = onCreateViewController();
            viewController.createView(container);
        } else {
            viewController = mRecycledItemsList.pop();
            // Reused views skip createView, so the skin is reapplied to them here.
            OkSkin.applySkin(viewController.getView());
        }
        return viewController;
    }

    /**
     * Overrides should call super, or the controller is never added to mAvailableItemsList.
     */
    protected void onViewControllerAvailable(C viewController, int position) {
        // add this view controller into the available list so that it can be traversed quickly later
        mAvailableItemsList.add(viewController);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isViewFromObject(View view, Object viewController) {
        // The page object is the controller, so a view matches only the controller currently
        // holding it.
        return view == ((ViewController) viewController).getView();
    }

    /**
     * Each page always needs re-positioning so that they can be reloaded later.
     * <p/>
     * Always return {@code POSITION_NONE} so the {code datasetChanged()} will trigger page reload.
     */
    @Override
    public int getItemPosition(Object viewController) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, which
        // sends all controllers through the recycle stack.
        return POSITION_NONE;
    }

    /**
     * Recycle a non-visible view controller when it slides out of the screen.
     *
     * @param container
     * @param position
     * @param viewController
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void destroyItem(ViewGroup container, int position, Object viewController) {
        C vc = (C) viewController;
        container.removeView(vc.getView());
        mRecycledItemsList.push(vc);

        // Runs after the view is removed and pushed for reuse. Overrides should call super so
        // mAvailableItemsList holds only instantiated pages.
        onViewControllerRecycled(vc, position);
    }

    /**
     * Subclasses override this method to do stuff when a view controller is recycled.
     *
     * @param viewController the recycled view controller
     * @param position position of the corresponding view controller
     */
    protected void onViewControllerRecycled(C viewController, int position) {
        // remove it from the available list
        mAvailableItemsList.remove(viewController);
    }

    /**
     * Creates a {@link ViewController} framework class. This class should provide the plumbing for a {@link View}
     * that will be inflated and subsequently recycled.
     * <p/>
     * This is the abstract class that will instantiate a {@link ViewController} object with view components inflated.
     *
     * @return instantiated view controller
     */
    protected abstract C onCreateViewController();

}
